/*
 * Sets up the network layer and the connect manager once, then serves wallet adapters and their
 * accounts for the active chain. The adapter list is built lazily from the factory passed to init,
 * so init must run before any adapter or account lookup. setChain writes the new chain into both
 * ConnectManager and ParticleNetwork, and the chain properties at the end read it back from
 * ConnectManager.
 */
package com.zendetor.connect

import android.app.Application
import android.content.Context

import androidx.annotation.Keep

import com.connect.common.ConnectManager
import com.connect.common.IConnectAdapter
import com.connect.common.IParticleConnectAdapter
import com.connect.common.model.Chain
import com.zendetor.base.Env
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.analytics.AnalyticsAction
import com.zendetor.base.analytics.AnalyticsLoginType
import com.zendetor.base.analytics.AnalyticsService
import com.zendetor.base.analytics.value
import com.zendetor.base.model.AnalyticsBody
import com.zendetor.base.model.ChainType
import com.zendetor.base.model.DAppMetadata
import com.zendetor.base.model.MobileWCWalletName
import com.zendetor.base.utils.ClassUtil
import com.zendetor.base.utils.UserRepo
import com.zendetor.connect.model.AdapterAccount
import com.wallet.connect.WalletConnectAdapterManager

import network.blankj.utilcode.util.LogUtils
import network.particle.chains.ChainInfo

@Keep
object ParticleConnect {

    /**
     * Stored by init and invoked only when the lazy adapter list is first built.
     */
    private var createAdapters: (() -> List<IConnectAdapter>)? = null
    /**
     * If lazyCreateAdapters throws, Kotlin's lazy stays uninitialized and tries the factory again
     * on the next access.
     */
    private val adapters: List<IConnectAdapter> by lazy { lazyCreateAdapters() }
    /**
     * Set only at the end of init, so if an earlier step throws, a later init call runs again in
     * full.
     */
    private var sdkInitialized: Boolean = false

    @JvmStatic
    fun init(
        application: Application,
        env: Env,
        chain: ChainInfo,
        dAppData: DAppMetadata?,
        createAdapters: (() -> List<IConnectAdapter>)? = null
    ) {
        // A repeat call returns here, so the settings of the first call stay in effect.
        if (sdkInitialized) {
            return
        }

        ParticleNetwork.init(
            application, env, chain
        )

        // The chain type comes from the chain name, and debug mode is on only for Env.DEV.
        ConnectManager.init(
            application,
            chain,
            Chain(chain.id, getChainTypeByName(chain.name)),
            dAppData,
            env == Env.DEV
        )

        // The factory must be stored before logInit, because logInit reads the lazy adapter list
        // for the first time.
        this.createAdapters = createAdapters
        logInit(chain)

        //WalletConnect
        dAppData?.let {
            try {
                // WalletConnect is set up only when its class is present at runtime; a failure is
                // logged and init still completes.
                if (ClassUtil.isClassExists("com.wallet.connect.WalletConnectAdapterManager")) {
                    WalletConnectAdapterManager.init(
                        application,
                        it
                    )
                }
            } catch (e:Exception) {
                LogUtils.e("ParticleConnect", "init WalletConnect error" + e.message)
            }
        }
        sdkInitialized = true
    }

    /**
     * Takes a Context and no dApp metadata, so WalletConnect is never set up on this path.
     */
    @JvmStatic
    fun init(
        application: Context,
        env: Env,
        chain: ChainInfo,
        createAdapters: (() -> List<IConnectAdapter>)? = null
    ) {
        if (sdkInitialized) {
            return
        }
        ParticleNetwork.init(
            application, env, chain
        )

        ConnectManager.init(
            application,
            chain,
            Chain(chain.id, getChainTypeByName(chain.name)),
            null,
            env == Env.DEV
        )

        this.createAdapters = createAdapters
        logInit(chain)
        sdkInitialized = true
    }

    @JvmStatic
    fun setWalletConnectV2SupportChainInfos(chains: List<ChainInfo>) {
        ConnectManager.setWalletConnectV2SupportChainInfos(chains)
    }

    private fun logInit(chain: ChainInfo) {
        try {
            // Any chain that is not EVM is treated as Solana here.
            val chainType = if (chain.isEvmChain()) ChainType.EVM else ChainType.Solana
            // Only the first adapter with accounts is reported, using its first account's address.
            val accounts = getAccounts(chainType).filter { it.accounts.isNotEmpty() }
            if (accounts.isNotEmpty()) {
                val address = accounts.first().accounts.first().publicAddress
                val adapter = accounts.first().connectAdapter
                // User info is attached only for a Particle adapter.
                val userInfo = if (adapter is IParticleConnectAdapter) {
                    UserRepo.logUserInfo
                } else null
                AnalyticsService.active(
                    AnalyticsBody(
                        AnalyticsLoginType.activeLoginType(adapter.name).value(),
                        chain.id,
                        address,
                        address,
                        AnalyticsAction.OPEN.value(),
                        userInfo
                    )
                )
            }
        } catch (e: Exception) {
            // Exceptions are swallowed, including the one thrown when the factory is missing or
            // returns nothing, so analytics never breaks init.
            e.printStackTrace()
        }
    }

    internal fun lazyCreateAdapters(): List<IConnectAdapter> {
        val list = mutableListOf<IConnectAdapter>()
        val result = createAdapters?.invoke()
        // A null factory or an empty list both throw, so the adapter list is never empty once
        // built.
        if (!result.isNullOrEmpty()) {
            list.addAll(result)
            return list
        } else {
            throw RuntimeException("adapters can not be empty")
        }
    }

    private fun getChainTypeByName(name: String): ChainType {
        // The match ignores case, so "Solana" maps to Solana; any other name, such as "Ethereum",
        // maps to EVM.
        return if (name.equals("solana", true)) {
            ChainType.Solana
        } else {
            ChainType.EVM
        }
    }

    @JvmStatic
    fun setChain(chain: ChainInfo) {
        // Only the chain is switched; the already built adapters are kept.
        ConnectManager.apply {
            this.chain = Chain(chain.id, getChainTypeByName(chain.name))
            this.chainInfo = chain
        }
        ParticleNetwork.chainInfo = chain
    }

    @JvmStatic
    fun getAdapterByAddress(publicAddress: String): List<IConnectAdapter> {
        // Addresses are compared ignoring case, and the break adds each adapter at most once, even
        // when several of its accounts match.
        val adapters = getAdapters()
        val matchedAdapters = mutableListOf<IConnectAdapter>()
        adapters.forEach { adapter ->
            adapter.getAccounts().let {
                if (it.isNotEmpty()) {
                    for (item in it) {
                        if (item.publicAddress.equals(publicAddress, true)) {
                            matchedAdapters.add(adapter)
                            break
                        }
                    }
                }
            }
        }
        return matchedAdapters
    }

    @JvmStatic
    fun getAdapters(vararg chainType: ChainType): List<IConnectAdapter> {
        return if (chainType.isEmpty()) {
            // Returns a new list, so callers cannot change the shared adapter list.
            mutableListOf<IConnectAdapter>().apply {
                addAll(adapters)
            }
        } else {
            val acceptChains = chainType.toList()
            // An adapter must support every requested type: with (EVM, Solana), only adapters that
            // support both are kept.
            adapters.filter { it.supportChains.containsAll(acceptChains) }
        }
    }

    @JvmStatic
    fun getAccounts(vararg chainType: ChainType): List<AdapterAccount> {
        // Adapters with no accounts are kept, each with an empty account list.
        return getAdapters(*chainType).map { adapter ->
            AdapterAccount(adapter, adapter.getAccounts())
        }
    }

    @JvmStatic
    fun isAdapterRegister(
        walletName: MobileWCWalletName
    ) : Boolean {
        if (adapters.isEmpty()) {
            return false
        } else {
            adapters.forEach {
                // Compares the adapter name with the enum constant's name exactly, including case.
                if (it.name == walletName.name) {
                    return true
                }
            }
            return false
        }
    }

    @JvmStatic
    fun isAdapterRegister(adapter: IConnectAdapter) : Boolean {
        if (adapters.isEmpty()) {
            return false
        } else {
            adapters.forEach {
                // Matches by name only, so another instance with the same name counts as
                // registered.
                if (it.name == adapter.name) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Each read is delegated to ConnectManager, so these values follow setChain.
     */
    val chainId: Long by ConnectManager::chainId

    val chainType: ChainType by ConnectManager::chainType

    val chainInfo: ChainInfo by ConnectManager::chainInfo

}
