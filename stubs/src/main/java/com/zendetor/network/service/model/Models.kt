// Stand-in for the sign-in service's result types.
package com.zendetor.network.service.model

data class UserInfo(val wallets: MutableList<Wallet>) {
    data class Wallet(val chain: WalletChain, val publicAddress: String)

    @Suppress("EnumEntryName")
    enum class WalletChain { evm, solana }

    fun getWallet(chain: WalletChain): Wallet? = wallets.find { it.chain == chain }
}

class LoginOutput(val userInfo: UserInfo)

class WalletCreateOutput(val wallet: UserInfo.Wallet)

class SuccessOutput

data class SignOutput(val signature: String)

data class TransactionOutput(val transactionHash: String?, val signature: String?)
