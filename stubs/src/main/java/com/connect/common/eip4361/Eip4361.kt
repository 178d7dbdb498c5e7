// Stand-in for the connect layer's Sign-In with Ethereum (EIP-4361) message and its verifier.
package com.connect.common.eip4361

import com.connect.common.utils.Base58Utils
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

data class Eip4361Message(
    val domain: String,
    val address: String,
    val statement: String?,
    val uri: String,
    val chainId: Long,
    val nonce: String,
    val issuedAt: String,
    val version: String = "1"
) {
    /** The message text as EIP-4361 lays it out. */
    override fun toString(): String = buildString {
        append("$domain wants you to sign in with your Ethereum account:\n$address\n\n")
        statement?.let { append("$it\n") }
        append("\nURI: $uri\nVersion: $version\nChain ID: $chainId\nNonce: $nonce\nIssued At: $issuedAt")
    }

    fun toHex(): String = Numeric.toHexString(toString().toByteArray())

    fun toBase58(): String = Base58Utils.encode(toString().toByteArray())
}

object Web3jSignatureVerifier {
    /** True when the EIP-191 (personal_sign) signature over the message was made by address. */
    fun verifySignature(address: String, signature: String, message: String): Boolean = try {
        val bytes = Numeric.hexStringToByteArray(signature)
        val v = if (bytes[64] < 27) (bytes[64] + 27).toByte() else bytes[64]
        val data = Sign.SignatureData(v, bytes.copyOfRange(0, 32), bytes.copyOfRange(32, 64))
        val key = Sign.signedPrefixedMessageToKey(message.toByteArray(), data)
        Keys.getAddress(key).equals(Numeric.cleanHexPrefix(address), ignoreCase = true)
    } catch (e: Exception) {
        false
    }
}
