// Stand-in for the connect layer's address, base58 and coroutine-scope helpers.
package com.connect.common.utils

import io.github.novacrypto.base58.Base58
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object AddressUtils {
    fun isEVMAddress(address: String): Boolean = Regex("0x[0-9a-fA-F]{40}").matches(address)

    fun isSolanaAddress(address: String): Boolean = try {
        Base58Utils.decode(address).size == 32
    } catch (e: Exception) {
        false
    }
}

object Base58Utils {
    fun decode(input: String): ByteArray = Base58.base58Decode(input)

    fun encode(input: ByteArray): String = Base58.base58Encode(input)
}

object ConnectScope : CoroutineScope by CoroutineScope(SupervisorJob())
