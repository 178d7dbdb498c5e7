// Stand-in for the base SDK's environment, chains and ParticleNetwork, which can't be had here.
package com.zendetor.base

import android.content.Context
import com.zendetor.base.model.SmartAccountInfo
import org.web3j.crypto.Hash

enum class Env { DEV, PRODUCTION }

interface ChainId {
    fun value(): Long
}

enum class EthereumChainId(private val id: Long) : ChainId {
    Mainnet(1);

    override fun value(): Long = id
}

enum class SolanaChainId(private val id: Long) : ChainId {
    Mainnet(101);

    override fun value(): Long = id
}

sealed class ChainInfo(val chainName: String, val chainId: ChainId)

open class EvmChain(chainName: String, chainId: ChainId) : ChainInfo(chainName, chainId)

class EthereumChain(chainId: EthereumChainId) : EvmChain("Ethereum", chainId)

class SolanaChain(chainId: SolanaChainId) : ChainInfo("Solana", chainId)

object ParticleNetwork {
    @set:JvmName("assignChainInfo")
    lateinit var chainInfo: network.particle.chains.ChainInfo

    fun init(context: Context, env: Env, chainInfo: ChainInfo) = setChainInfo(chainInfo)

    fun init(context: Context, env: Env, chainInfo: network.particle.chains.ChainInfo) = setChainInfo(chainInfo)

    fun setChainInfo(chainInfo: network.particle.chains.ChainInfo) {
        this.chainInfo = chainInfo
    }

    fun setChainInfo(chainInfo: ChainInfo) =
        setChainInfo(network.particle.chains.ChainInfo(chainInfo.chainId.value(), chainInfo.chainName))

    fun getBiconomyService(): BiconomyService = BiconomyService
}

/** Stands in for the smart-account server: each owner gets an address derived from its own. */
object BiconomyService {
    suspend fun getSmartAccounts(eoas: List<String>): List<SmartAccountInfo> = eoas.map {
        SmartAccountInfo(it, "0x" + Hash.sha3String(it.lowercase()).takeLast(40))
    }
}
