/*
 * Initializes the connect layer once and exposes the connection adapters and their accounts. init
 * starts ParticleNetwork and ConnectManager, stores an optional adapter factory, and logs an
 * analytics open event when ParticleNetworkAuth reports no login. The adapter list is built from
 * that factory on first access, so init must run before getAdapters, getAccounts or
 * getAdapterByAddress. setChain sends a new chain to both ConnectManager and ParticleNetwork.
 */
package com.zendetor.connect

import android.content.Context

import com.connect.common.ConnectManager
import com.connect.common.IConnectAdapter
import com.connect.common.activeLoginType
import com.connect.common.model.Chain
import com.connect.common.model.ChainType
import com.connect.common.model.DAppMetadata
import com.zendetor.base.ChainInfo
import com.zendetor.base.Env
import com.zendetor.base.EvmChain
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.analytics.AnalyticsAction
import com.zendetor.base.analytics.AnalyticsService
import com.zendetor.base.analytics.value
import com.zendetor.base.model.AnalyticsBody
import com.zendetor.connect.model.AdapterAccount
import com.zendetor.network.ParticleNetworkAuth

object ParticleConnect {

    /**
     * Makes repeat init calls return early; it is set only after setup finishes, and nothing
     * resets it.
     */
    private var sdkInitialized: Boolean = false

    private var createAdapters: (() -> List<IConnectAdapter>)? = null

    /**
     * Built once, on first access, from createAdapters; later changes to createAdapters are not
     * picked up.
     */
    private val adapters: List<IConnectAdapter> by lazy {
        lazyCreateAdapters()
    }

    val chainId: Long get() = ConnectManager.chainId

    val chainType: ChainType get() = ConnectManager.chainType

    @JvmStatic
    fun init(
        context: Context,
        env: Env,
        chain: ChainInfo,
        dAppData: DAppMetadata,
        createAdapters: (() -> List<IConnectAdapter>)? = null
    ) {
        if (sdkInitialized) {
            return
        }

        ParticleNetwork.init(context.applicationContext, env, chain)

        ConnectManager.init(
            context.applicationContext,
            chain,
            Chain(chain.chainId.value(), getChainTypeByName(chain.chainName.toString())),
            dAppData,
            env == Env.DEV
        )
        // Must be stored before the login check, because logInit reads the adapters, which would
        // otherwise be built without the caller's factory.
        this.createAdapters = createAdapters

        if (!ParticleNetworkAuth.isLogin(ParticleNetwork)) {
            // log init
            logInit(chain)
        }
        sdkInitialized = true
    }

    private fun logInit(chain: ChainInfo) {
        // The type comes from the chain's class, not its name: only an EvmChain counts as EVM, and
        // any other chain is treated as Solana.
        val chainType = if (chain is EvmChain) ChainType.EVM else ChainType.Solana
        getAccounts(chainType).filter {
            it.accounts.isNotEmpty()
        }.run {
            if (isNotEmpty()) {
                // Uses the first adapter that has accounts, and that adapter's first account.
                val account = first().accounts[0].publicAddress
                val connectAdapter = first().connectAdapter
                AnalyticsService.active(
                    AnalyticsBody(
                        activeLoginType(connectAdapter).value(),
                        chain.chainId.value(),
                        account,
                        account,
                        AnalyticsAction.OPEN.value()
                    )
                )
            }
        }
    }

    /**
     * Example: a factory returning [A, B] gives [ParticleConnectAdapter, A, B], and a factory
     * returning an empty list gives [ParticleConnectAdapter]. If no factory was given, the result
     * is [ParticleConnectAdapter] only.
     */
    internal fun lazyCreateAdapters(): List<IConnectAdapter> {
        val adapters = mutableListOf<IConnectAdapter>()
        val anotherAdapters = createAdapters?.invoke()
        if (anotherAdapters == null) {
            return mutableListOf<IConnectAdapter>().apply {
                add(ParticleConnectAdapter())
            }
        }

        adapters.addAll(anotherAdapters)
        if (adapters.none { it is ParticleConnectAdapter }) {
            adapters.add(0, ParticleConnectAdapter())
        }
        return adapters
    }

    private fun getChainTypeByName(name: String): ChainType {
        // The match ignores case, and every other name maps to EVM.
        return if (name.equals("solana", true)) {
            ChainType.Solana
        } else {
            ChainType.EVM
        }
    }

    @JvmStatic
    fun setChain(chain: ChainInfo) {
        ConnectManager.setChain(
            Chain(
                chain.chainId.value(),
                getChainTypeByName(chain.chainName.toString())
            )
        )
        ConnectManager.setChainInfo(chain)
        ParticleNetwork.setChainInfo(chain)
    }

    @JvmStatic
    fun getAdapterByAddress(publicAddress: String): List<IConnectAdapter> {
        // The address match ignores case, and one address can match several adapters.
        return getAdapters().filter { adapter ->
            adapter.getAccounts().any { account ->
                account.publicAddress.equals(publicAddress, true)
            }
        }
    }

    @JvmStatic
    fun getAdapters(vararg chainType: ChainType): List<IConnectAdapter> {
        if (chainType.isEmpty()) {
            // Returns a copy, so callers never hold the cached list itself.
            return ArrayList(adapters)
        }
        val chainTypeList = chainType.toList()
        return adapters.filter {
            // An adapter is kept only if it supports every requested type, so getAdapters(EVM,
            // Solana) keeps only adapters that support both.
            it.supportChains.containsAll(chainTypeList)
        }
    }

    @JvmStatic
    fun getAccounts(vararg chainType: ChainType): List<AdapterAccount> {
        // Adapters with no accounts are still listed, with an empty account list.
        return getAdapters(*chainType).map { adapter ->
            AdapterAccount(adapter, adapter.getAccounts())
        }
    }
}
