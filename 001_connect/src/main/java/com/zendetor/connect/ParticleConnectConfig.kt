/*
 * Immutable login settings passed wherever a ConnectConfig is expected; every field has a default,
 * so a no-argument instance means LoginType.EMAIL and SupportAuthType.ALL.
 */
package com.zendetor.connect

import com.connect.common.ConnectConfig
import com.zendetor.network.service.LoginPrompt
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.SupportAuthType

data class ParticleConnectConfig(
    val loginType: LoginType = LoginType.EMAIL,
    val supportAuthTypeValues: Int = SupportAuthType.ALL.value,
    val loginFormMode: Boolean = false,
    val phoneOrEmailAccount: String = "",
    val prompt: LoginPrompt? = null,
): ConnectConfig
