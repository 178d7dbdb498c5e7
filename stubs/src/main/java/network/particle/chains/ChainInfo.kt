// Stand-in for the chains library's chain description.
package network.particle.chains

data class ChainInfo(val id: Long, val name: String) {
    @get:JvmName("evmChain")
    val isEvmChain: Boolean get() = !name.equals("solana", ignoreCase = true)

    fun isEvmChain(): Boolean = isEvmChain
}
