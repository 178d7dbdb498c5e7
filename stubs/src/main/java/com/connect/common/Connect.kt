// Stand-in for the connect layer's adapter interfaces, callbacks and ConnectManager, which can't be had here.
package com.connect.common

import android.content.Context
import com.connect.common.eip4361.Eip4361Message
import com.connect.common.model.Account
import com.connect.common.model.Chain
import com.connect.common.model.ChainType
import com.connect.common.model.ConnectError
import com.connect.common.model.DAppMetadata
import com.connect.common.model.ITransactionData
import com.connect.common.model.WalletReadyState
import com.zendetor.base.ChainInfo
import com.zendetor.base.analytics.AnalyticsLoginType
import com.zendetor.base.ibiconomy.FeeMode

interface ConnectConfig

interface ErrorCallback {
    fun onError(error: ConnectError)
}

interface ConnectCallback : ErrorCallback {
    fun onConnected(account: Account)
}

interface DisconnectCallback : ErrorCallback {
    fun onDisconnected()
}

interface SignCallback : ErrorCallback {
    fun onSigned(signature: String)
}

interface SignAllCallback : ErrorCallback {
    fun onSigned(signatures: List<String>)
}

interface RequestCallback : ErrorCallback {
    fun onResponse(data: Any?)
}

interface TransactionCallback : ErrorCallback {
    fun onTransaction(transactionHash: String?, signature: String? = null)
}

interface AddETHChainCallback : ErrorCallback

interface SwitchETHChainCallback : ErrorCallback

data class AddEthereumChainParameter(val chainId: String, val chainName: String, val rpcUrls: List<String>)

interface IConnectAdapter {
    val name: String
    val icon: String
    val url: String
    val supportChains: List<ChainType>
    val readyState: WalletReadyState

    fun getAccounts(): List<Account>
    fun <T : ConnectConfig> connect(config: T?, callback: ConnectCallback)
    fun disconnect(publicAddress: String, callback: DisconnectCallback)
    fun connected(publicAddress: String): Boolean
    fun login(publicAddress: String, message: Eip4361Message, callback: SignCallback)
    fun verify(publicAddress: String, signedMessage: String, originalMessage: String): Boolean
    fun addEthereumChain(publicAddress: String, addEthereumChainParameter: AddEthereumChainParameter, callback: AddETHChainCallback)
    fun addEthereumChain(publicAddress: String, chainInfo: ChainInfo, callback: AddETHChainCallback)
    fun switchEthereumChain(publicAddress: String, chainId: Long, callback: SwitchETHChainCallback)
    fun request(publicAddress: String, method: String, params: List<Any?>?, callback: RequestCallback)
    fun signAndSendTransaction(publicAddress: String, transaction: ITransactionData, callback: TransactionCallback)
    fun signAndSendTransaction(publicAddress: String, transaction: String, feeMode: FeeMode, callback: TransactionCallback)
    fun signAndSendTransaction(publicAddress: String, transaction: String, callback: TransactionCallback)
    fun signTransaction(publicAddress: String, transaction: ITransactionData, callback: SignCallback)
    fun signTransaction(publicAddress: String, transaction: String, callback: SignCallback)
    fun signAllTransactions(publicAddress: String, transactions: List<ITransactionData>, callback: SignAllCallback)
    fun signAllTransactions(publicAddress: String, transactions: Array<String>, callback: SignAllCallback)
    fun signMessage(publicAddress: String, message: String, callback: SignCallback)
    fun signTypedData(publicAddress: String, data: String, callback: SignCallback)
}

interface IParticleConnectAdapter : IConnectAdapter

fun activeLoginType(adapter: IConnectAdapter): AnalyticsLoginType =
    AnalyticsLoginType.activeLoginType(adapter.name)

/** Holds the current chain for every part of the library. */
object ConnectManager {
    @set:JvmName("assignChain")
    lateinit var chain: Chain

    @set:JvmName("assignChainInfo")
    lateinit var chainInfo: network.particle.chains.ChainInfo

    var walletConnectV2ChainInfos: List<network.particle.chains.ChainInfo> = emptyList()
        private set

    val chainId: Long get() = chain.id

    val chainType: ChainType get() = chain.chainType

    fun init(context: Context, chainInfo: ChainInfo, chain: Chain, dAppMetadata: DAppMetadata?, isDev: Boolean) {
        this.chain = chain
        setChainInfo(chainInfo)
    }

    fun init(
        context: Context,
        chainInfo: network.particle.chains.ChainInfo,
        chain: Chain,
        dAppMetadata: DAppMetadata?,
        isDev: Boolean
    ) {
        this.chain = chain
        this.chainInfo = chainInfo
    }

    fun setChain(chain: Chain) {
        this.chain = chain
    }

    fun setChainInfo(chainInfo: network.particle.chains.ChainInfo) {
        this.chainInfo = chainInfo
    }

    fun setChainInfo(chainInfo: ChainInfo) {
        this.chainInfo = network.particle.chains.ChainInfo(chainInfo.chainId.value(), chainInfo.chainName)
    }

    fun setWalletConnectV2SupportChainInfos(chains: List<network.particle.chains.ChainInfo>) {
        walletConnectV2ChainInfos = chains
    }
}
