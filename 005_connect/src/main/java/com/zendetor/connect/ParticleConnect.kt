/*
 * A single shared entry point that initializes ParticleNetwork and ConnectManager once, keeps a
 * caller-supplied factory for wallet adapters and builds those adapters lazily on first use. Chain
 * switching, adapter filtering by chain type and account lookup all read that one cached adapter
 * list. An init overload must run first, because any adapter access before then finds no factory
 * and throws. Init itself first touches the adapters through logInit, so a missing or empty
 * factory shows up there as a logged error.
 */
package com.zendetor.connect

import android.app.Application
import android.content.Context
import android.util.Log
import com.connect.common.ConnectManager
import com.connect.common.IConnectAdapter
import com.connect.common.activeLoginType
import com.connect.common.model.Chain
import com.zendetor.base.Env
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.analytics.AnalyticsAction
import com.zendetor.base.analytics.AnalyticsService
import com.zendetor.base.analytics.value
import com.zendetor.base.model.AnalyticsBody
import com.zendetor.base.model.ChainType
import com.zendetor.base.model.DAppMetadata
import com.zendetor.connect.model.AdapterAccount
import com.wallet.connect.WalletConnectAdapterManager
import network.particle.chains.ChainInfo

object ParticleConnect {

    /**
     * Null until init stores it; read only by lazyCreateAdapters.
     */
    private var createAdapters: (() -> List<IConnectAdapter>)? = null

    val chainId: Long
        get() {
            return ConnectManager.chainId
        }

    val chainType: ChainType
        get() {
            return ConnectManager.chainType
        }

    /**
     * Set only after every init step has run, so a throw from ParticleNetwork or ConnectManager
     * init leaves it false and a later call retries; later calls after success are ignored even
     * with different arguments.
     */
    private var sdkInitialized = false

    @JvmStatic
    fun init(application: Application, env: Env, chain: ChainInfo, dAppData: DAppMetadata, createAdapters: (()->List<IConnectAdapter>)? = null) {
        if (sdkInitialized) {
            return
        }

        ParticleNetwork.init(application, env, chain)
        // The chain type comes from the name, so a chain named "Solana" maps to Solana and any
        // other name maps to EVM; the last argument is true only for Env.DEV.
        ConnectManager.init(application, chain, Chain(chain.id, chain.name.getChainTypeByName()), dAppData, env == Env.DEV)
        this.createAdapters = createAdapters

        logInit(chain)

        try{
            WalletConnectAdapterManager.init(application, dAppData)
        }catch (e: Exception) {
            Log.e("ParticleConnect", "init WalletConnect error" + e.message)
        }
        // Reached even when WalletConnect setup failed, since that error is only logged.
        sdkInitialized = true
    }

    @JvmStatic
    fun init(application: Context, env: Env, chain: ChainInfo, createAdapters: (()->List<IConnectAdapter>)? = null) {
        if (sdkInitialized) {
            return
        }

        ParticleNetwork.init(application, env, chain)
        // This overload passes no dApp metadata and does not set up WalletConnect.
        ConnectManager.init(application, chain, Chain(chain.id, chain.name.getChainTypeByName()), null, env == Env.DEV)
        this.createAdapters = createAdapters

        logInit(chain)
        sdkInitialized = true
    }

    @JvmStatic
    fun setWalletConnectV2SupportChainInfos(chains: List<ChainInfo>){
        ConnectManager.setWalletConnectV2SupportChainInfos(chains)
    }

    /**
     * The analytics event uses the first adapter that has accounts, and that adapter's first
     * account. With no connected account, nothing is sent. A failure here, such as a missing
     * adapter factory, is only logged, so init still completes.
     */
    private fun logInit(chain: ChainInfo) {
        try {
            val accounts =
                getAccounts(if (chain.isEvmChain) {
                    ChainType.EVM
                } else {
                    ChainType.Solana
                }).filter {
                    it.accounts.isNotEmpty()
                }

            if (accounts.isNotEmpty()) {
                val publicAddress = accounts[0].accounts[0].publicAddress
                AnalyticsService.active(AnalyticsBody(accounts[0].connectAdapter.activeLoginType().value(), chain.id, publicAddress, publicAddress, AnalyticsAction.OPEN.value()))
            }
        } catch (e: Exception) {
            Log.e("ParticleConnect", "log init error" + e.message)
        }
    }

    fun lazyCreateAdapters(): List<IConnectAdapter>{
        val adapters = arrayListOf<IConnectAdapter>()
        // A null factory makes this value null, so both a missing factory and an empty list reach
        // the throw.
        this.createAdapters?.invoke().let {
            if(!it.isNullOrEmpty()){
                adapters.addAll(it)
            }else{
                throw RuntimeException("adapters can not be empty")
            }
        }
        return adapters
    }

    /**
     * Builds the list on first read; a thrown exception is not cached, so the next read calls the
     * factory again.
     */
    private val adaptersDelegate = lazy {
        lazyCreateAdapters()
    }

    private fun String.getChainTypeByName(): ChainType {
        // Case-insensitive, so "SOLANA" maps to Solana, while a name like "Ethereum" maps to EVM.
        return if (this.equals("solana", true)) {
            ChainType.Solana
        } else {
            ChainType.EVM
        }
    }

    private val adapters: List<IConnectAdapter>
        get() {
            return adaptersDelegate.value
        }

    @JvmStatic
    fun getAdapterByAddress(publicAddress: String): List<IConnectAdapter> {
        // Addresses match ignoring case; the result may be empty or hold several adapters.
        return adapters.filter { adapter ->
            adapter.getAccounts().any { account -> account.publicAddress.equals(publicAddress, true) }
        }
    }

    @JvmStatic
    fun setChain(chain: ChainInfo) {
        ConnectManager.setChain(Chain(chain.id, chain.name.getChainTypeByName()))
        ConnectManager.setChainInfo(chain)
        ParticleNetwork.setChainInfo(chain)
    }

    @JvmStatic
    fun getAdapters(vararg chainTypes: ChainType): List<IConnectAdapter> {
        if (chainTypes.isEmpty()) {
            return ArrayList(adapters)
        } else {
            // An adapter is kept only if it supports every requested type, so asking for EVM and
            // Solana drops adapters that support just one; both branches return a copy of the
            // cached list.
            return ArrayList(adapters.filter { it.supportChains.containsAll(chainTypes.toList()) })
        }
    }

    @JvmStatic
    fun getAccounts(vararg chainTypes: ChainType): List<AdapterAccount> {
        // Each adapter gets one entry, including adapters whose account list is empty.
        return getAdapters(*chainTypes)
            .map { AdapterAccount(it, it.getAccounts()) }
    }
}
