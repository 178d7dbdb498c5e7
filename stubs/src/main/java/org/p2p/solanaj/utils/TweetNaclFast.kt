// Stand-in for solanaj's TweetNaclFast signature check: ed25519 through BouncyCastle.
package org.p2p.solanaj.utils

import org.bouncycastle.math.ec.rfc8032.Ed25519

object TweetNaclFast {
    /**
     * This stub ignores secretKey, which TweetNaclFast's Signature keeps for signing.
     */
    class Signature(private val publicKey: ByteArray, secretKey: ByteArray) {
        fun detached_verify(message: ByteArray, signature: ByteArray): Boolean =
            signature.size == Ed25519.SIGNATURE_SIZE &&
                Ed25519.verify(signature, 0, publicKey, 0, message, 0, message.size)
    }
}
