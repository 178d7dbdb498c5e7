// Stand-in for the base SDK's model types.
package com.zendetor.base.model

import com.zendetor.network.service.model.UserInfo

typealias ChainType = com.connect.common.model.ChainType

typealias DAppMetadata = com.connect.common.model.DAppMetadata

data class AnalyticsBody(
    val loginType: String,
    val chainId: Long,
    val devicesId: String,
    val address: String,
    val action: String,
    val userInfo: UserInfo? = null
)

data class SmartAccountInfo(val eoaAddress: String, val smartAccountAddress: String)

enum class MobileWCWalletName { MetaMask, Trust }
