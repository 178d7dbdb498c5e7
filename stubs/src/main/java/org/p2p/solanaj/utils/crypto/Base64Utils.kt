// Stand-in for solanaj's Base64 helper.
package org.p2p.solanaj.utils.crypto

import java.util.Base64

object Base64Utils {
    fun decode(input: String): ByteArray = Base64.getDecoder().decode(input)
}
