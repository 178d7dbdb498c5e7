/*
 * Maps the wallet-connection interface onto an account-based login service. Connecting logs the
 * user in, or creates a wallet for the current chain type. Signing, sending and message calls are
 * forwarded to ParticleNetworkAuth, and its success or failure is mapped onto the caller's
 * callbacks. The chain type in ConnectManager decides the address format, which of the user's
 * wallets is used, which operations are refused and how login messages are encoded. Each signing
 * or sending call first passes checkWallet, so connect must have succeeded for the same address,
 * while raw JSON-RPC requests go straight to an RpcRepository.
 */
package com.zendetor.connect

import com.connect.common.AddETHChainCallback
import com.connect.common.AddEthereumChainParameter
import com.connect.common.ConnectCallback
import com.connect.common.ConnectConfig
import com.connect.common.ConnectManager
import com.connect.common.DisconnectCallback
import com.connect.common.ErrorCallback
import com.connect.common.IParticleConnectAdapter
import com.connect.common.RequestCallback
import com.connect.common.SignAllCallback
import com.connect.common.SignCallback
import com.connect.common.SwitchETHChainCallback
import com.connect.common.TransactionCallback
import com.connect.common.eip4361.Eip4361Message
import com.connect.common.eip4361.Web3jSignatureVerifier
import com.connect.common.model.Account
import com.connect.common.model.ChainType
import com.connect.common.model.ConnectError
import com.connect.common.model.ITransactionData
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AddressUtils
import com.connect.common.utils.Base58Utils
import com.connect.common.utils.ConnectScope
import com.zendetor.base.ChainInfo
import com.zendetor.base.EthereumChain
import com.zendetor.base.EthereumChainId
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.SolanaChain
import com.zendetor.base.SolanaChainId
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.data.WebServiceError
import com.zendetor.base.ibiconomy.FeeMode
import com.zendetor.network.ParticleNetworkAuth
import com.zendetor.network.SignTypedDataVersion
import com.zendetor.network.service.model.LoginOutput
import com.zendetor.network.service.model.SignOutput
import com.zendetor.network.service.model.SuccessOutput
import com.zendetor.network.service.model.TransactionOutput
import com.zendetor.network.service.model.UserInfo
import com.zendetor.network.service.model.WalletCreateOutput
import org.p2p.solanaj.utils.TweetNaclFast
import org.p2p.solanaj.utils.crypto.Base64Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no connection state of its own; whether an address is connected is always re-derived from
 * the user info that ParticleNetworkAuth returns.
 */
class ParticleConnectAdapter : IParticleConnectAdapter {

    override val name: String = "Particle"
    override val icon: String = "https://static.particle.network/wallet-icons/Particle.png"
    override val url: String = "https://particle.network"
    override val supportChains: List<ChainType> = listOf(ChainType.EVM, ChainType.Solana)
    override val readyState: WalletReadyState = WalletReadyState.Loadable

    /**
     * Chosen once when the adapter is constructed, so a later change of ConnectManager.chainType
     * still sends RPC calls to the endpoint picked here, unlike the other methods, which read the
     * chain type on every call.
     */
    private val rpcRepository: RpcRepository = when (ConnectManager.chainType) {
        ChainType.Solana -> {
            RpcRepository("https://rpc.particle.network/solana/")
        }

        else -> {
            RpcRepository("https://rpc.particle.network/evm-chain/")
        }
    }

    //----------------------Private Method----------------------
    internal fun walletChain(): UserInfo.WalletChain {
        // EVM selects the evm wallet; every other chain type, not only Solana, falls through to
        // the solana wallet.
        return when (ConnectManager.chainType) {
            ChainType.EVM -> UserInfo.WalletChain.evm
            else -> UserInfo.WalletChain.solana
        }
    }

    /**
     * Returns true only when the address has the right format for the current chain type and is
     * the logged-in user's wallet for that chain. On false it has already reported exactly one
     * error, so callers just return. For example, a 0x-style address while the chain type is
     * Solana yields UnSupportWallet and never reaches the Disconnected check.
     */
    private fun checkWallet(publicAddress: String, callback: ErrorCallback): Boolean {
        var isSupport = true
        if (ConnectManager.chainType == ChainType.Solana) {
            if (!AddressUtils.isSolanaAddress(publicAddress)) {
                isSupport = false
                callback.onError(ConnectError.UnSupportWallet())
            }
        } else {
            if (!AddressUtils.isEVMAddress(publicAddress)) {
                isSupport = false
                callback.onError(ConnectError.UnSupportWallet())
            }
        }
        if (!isSupport) {
            return false
        }
        // Format is checked first, so Disconnected is reported only for a well-formed address that
        // is not the current user's wallet.
        if (!connected(publicAddress)) {
            callback.onError(ConnectError.Disconnected())
            return false
        }
        return true
    }

    //----------------------Public Method----------------------
    override fun getAccounts(): List<Account> {
        // Lists every wallet of the logged-in user, whatever chain each belongs to, not only the
        // one walletChain selects; with no user it returns an empty list.
        val userInfo = ParticleNetworkAuth.getUserInfo(ParticleNetwork)
        if (userInfo != null) {
            return userInfo.wallets.map {
                Account(it.publicAddress, name, url, null, listOf(icon))
            }
        }
        return emptyList()
    }

    /**
     * Follows one of three paths: no user, so log in and then read the wallet; a user with a
     * wallet for the current chain, answered at once without a network call; a user without such a
     * wallet, so create one and then read it.
     */
    override fun <T : ConnectConfig> connect(config: T?, callback: ConnectCallback) {
        val userInfo = ParticleNetworkAuth.getUserInfo(ParticleNetwork)
        if (userInfo == null) {
            // A null config, or one of another ConnectConfig type, falls back to a default
            // ParticleConnectConfig, so login always runs with some settings.
            val pConfig = (config as? ParticleConnectConfig) ?: ParticleConnectConfig()
            ParticleNetworkAuth.login(
                ParticleNetwork,
                pConfig.loginType,
                pConfig.phoneOrEmailAccount,
                pConfig.supportAuthTypeValues,
                pConfig.loginFormMode,
                pConfig.prompt,
                object : WebServiceCallback<LoginOutput> {
                    override fun success(output: LoginOutput) {
                        // The login output is not used; the account comes from user info read
                        // again after login, which assumes the login stored a user holding a
                        // wallet for the current chain.
                        val refreshedUserInfo =
                            ParticleNetworkAuth.getUserInfo(ParticleNetwork)
                        val wallet = refreshedUserInfo!!.getWallet(walletChain())!!
                        callback.onConnected(
                            Account(wallet.publicAddress, name, url, null, listOf(icon))
                        )
                    }

                    override fun failure(errMsg: WebServiceError) {
                        callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
                    }
                })
        } else {
            val wallet = userInfo.getWallet(walletChain())
            if (wallet != null) {
                callback.onConnected(
                    Account(wallet.publicAddress, name, url, null, listOf(icon))
                )
            } else {
                // A missing wallet is created on the mainnet of the current chain type, whatever
                // chain the caller later uses.
                val chain: ChainInfo = when (ConnectManager.chainType) {
                    ChainType.EVM -> EthereumChain(EthereumChainId.Mainnet)
                    else -> SolanaChain(SolanaChainId.Mainnet)
                }
                ParticleNetworkAuth.createWallet(
                    ParticleNetwork,
                    chain,
                    object : WebServiceCallback<WalletCreateOutput> {
                        override fun success(output: WalletCreateOutput) {
                            // As after login, the created wallet is found by reading user info
                            // again rather than from the create output.
                            val refreshedUserInfo =
                                ParticleNetworkAuth.getUserInfo(ParticleNetwork)
                            val wallet = refreshedUserInfo!!.getWallet(walletChain())!!
                            callback.onConnected(
                                Account(wallet.publicAddress, name, url, null, listOf(icon))
                            )
                        }

                        override fun failure(errMsg: WebServiceError) {
                            callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
                        }
                    })
            }
        }
    }

    override fun disconnect(publicAddress: String, callback: DisconnectCallback) {
        // With no login there is nothing to end, so the callback fires at once without a network
        // call.
        if (!ParticleNetworkAuth.isLogin(ParticleNetwork)) {
            callback.onDisconnected()
            return
        }
        ParticleNetworkAuth.fastLogout(ParticleNetwork, object : WebServiceCallback<SuccessOutput> {
            override fun success(output: SuccessOutput) {
                callback.onDisconnected()
            }

            override fun failure(errMsg: WebServiceError) {
                callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
            }
        })
    }

    override fun connected(publicAddress: String): Boolean {
        // No user means nothing is connected, so any address gives false.
        val userInfo = ParticleNetworkAuth.getUserInfo(ParticleNetwork) ?: return false
        val address = userInfo.getWallet(walletChain())?.publicAddress
        // The match ignores case, so an EVM address in mixed checksum case such as 0xAbC matches a
        // stored 0xabc; a null or empty stored address never matches, even an empty argument.
        return !address.isNullOrEmpty() && address.equals(publicAddress, ignoreCase = true)
    }

    override fun login(publicAddress: String, message: Eip4361Message, callback: SignCallback) {
        // The EIP-4361 text is encoded as Base58 on Solana and as hex otherwise before it goes to
        // signMessage, which also runs checkWallet, so login needs a prior connect.
        val msg = if (ConnectManager.chainType == ChainType.Solana) {
            message.toBase58()
        } else {
            message.toHex()
        }
        signMessage(publicAddress, msg, callback)
    }

    override fun verify(
        publicAddress: String,
        signedMessage: String,
        originalMessage: String
    ): Boolean {
        // The branch depends on the address format, not on ConnectManager.chainType, so
        // verification works for either chain whatever chain is active.
        return if (AddressUtils.isEVMAddress(publicAddress)) {
            Web3jSignatureVerifier.verifySignature(publicAddress, signedMessage, originalMessage)
        } else {
            // Any non-EVM address is taken as a Base58 Ed25519 public key; the empty secret key is
            // enough because this object is only used to check a signature, not to make one.
            val signature = TweetNaclFast.Signature(Base58Utils.decode(publicAddress), ByteArray(0))
            // Here the signature is expected in Base64, while the message is checked as its raw
            // UTF-8 bytes.
            val sig = Base64Utils.decode(signedMessage)
            val message = originalMessage.toByteArray(Charsets.UTF_8)
            signature.detached_verify(message, sig)
        }
    }

    override fun addEthereumChain(
        publicAddress: String,
        addEthereumChainParameter: AddEthereumChainParameter,
        callback: AddETHChainCallback
    ) {
        // Both addEthereumChain overloads and switchEthereumChain always refuse, because this
        // adapter exposes no chain switching.
        callback.onError(ConnectError.UnSupportMethod())
    }

    override fun addEthereumChain(
        publicAddress: String,
        chainInfo: ChainInfo,
        callback: AddETHChainCallback
    ) {
        callback.onError(ConnectError.UnSupportMethod())
    }

    override fun switchEthereumChain(
        publicAddress: String,
        chainId: Long,
        callback: SwitchETHChainCallback
    ) {
        callback.onError(ConnectError.UnSupportMethod())
    }

    override fun request(
        publicAddress: String,
        method: String,
        params: List<Any?>?,
        callback: RequestCallback
    ) {
        // Only EVM and Solana pass; any other chain type is refused before a coroutine is started.
        if (!supportChains.contains(ConnectManager.chainType)) {
            callback.onError(ConnectError.UnSupportChain())
            return
        }
        try {
            // The RPC call runs on the IO dispatcher, and the callback is then delivered on the
            // main thread.
            ConnectScope.launch(Dispatchers.IO) {
                val response = rpcRepository.rpc(method, params)
                withContext(Dispatchers.Main) {
                    // A response carrying an error object is reported as an error even if it also
                    // has a result.
                    if (response.error != null) {
                        callback.onError(ConnectError.Custom(response.error.code, response.error.message))
                    } else {
                        callback.onResponse(response.result)
                    }
                }
            }
        } catch (e: Exception) {
            callback.onError(ConnectError.System(e))
        }
    }

    @Deprecated(message = "use signAndSendTransaction(transaction:String)")
    override fun signAndSendTransaction(
        publicAddress: String,
        transaction: ITransactionData,
        callback: TransactionCallback
    ) {
        // Encodes the transaction object and hands it to the string overload, so it gets the same
        // wallet check and result mapping.
        signAndSendTransaction(publicAddress, transaction.encode(), callback)
    }

    override fun signAndSendTransaction(
        publicAddress: String,
        transaction: String,
        feeMode: FeeMode,
        callback: TransactionCallback
    ) {
        // The feeMode overload differs from the one below only in passing feeMode through to the
        // send call.
        if (!checkWallet(publicAddress, callback)) {
            return
        }
        ParticleNetworkAuth.signAndSendTransaction(
            ParticleNetwork,
            transaction,
            object : WebServiceCallback<TransactionOutput> {
                override fun success(output: TransactionOutput) {
                    // Only EVM results pass on the signature; a missing transaction hash reaches
                    // the caller as an empty string, not null.
                    if (ConnectManager.chainType == ChainType.EVM) {
                        callback.onTransaction(output.transactionHash ?: "", output.signature)
                    } else {
                        callback.onTransaction(output.transactionHash ?: "", null)
                    }
                }

                override fun failure(errMsg: WebServiceError) {
                    callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
                }
            },
            feeMode
        )
    }

    override fun signAndSendTransaction(
        publicAddress: String,
        transaction: String,
        callback: TransactionCallback
    ) {
        if (!checkWallet(publicAddress, callback)) {
            return
        }
        ParticleNetworkAuth.signAndSendTransaction(
            ParticleNetwork,
            transaction,
            object : WebServiceCallback<TransactionOutput> {
                override fun success(output: TransactionOutput) {
                    if (ConnectManager.chainType == ChainType.EVM) {
                        callback.onTransaction(output.transactionHash ?: "", output.signature)
                    } else {
                        callback.onTransaction(output.transactionHash ?: "", null)
                    }
                }

                override fun failure(errMsg: WebServiceError) {
                    callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
                }
            })
    }

    override fun signTransaction(
        publicAddress: String,
        transaction: ITransactionData,
        callback: SignCallback
    ) {
        signTransaction(publicAddress, transaction.encode(), callback)
    }

    override fun signTransaction(
        publicAddress: String,
        transaction: String,
        callback: SignCallback
    ) {
        // The wallet check runs before the chain check, so a bad or unconnected address on EVM
        // reports a wallet error rather than UnSupportMethod.
        if (!checkWallet(publicAddress, callback)) {
            return
        }
        // Signing without sending is refused on EVM; only the Solana path goes on to the service.
        if (ConnectManager.chainType == ChainType.EVM) {
            callback.onError(ConnectError.UnSupportMethod())
            return
        }
        ParticleNetworkAuth.signTransaction(
            ParticleNetwork, transaction, object : WebServiceCallback<SignOutput> {
                override fun success(output: SignOutput) {
                    callback.onSigned(output.signature)
                }

                override fun failure(errMsg: WebServiceError) {
                    callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
                }
            }
        )
    }

    override fun signAllTransactions(
        publicAddress: String,
        transactions: List<ITransactionData>,
        callback: SignAllCallback
    ) {
        if (!checkWallet(publicAddress, callback)) {
            return
        }
        if (ConnectManager.chainType == ChainType.EVM) {
            callback.onError(ConnectError.UnSupportMethod())
            return
        }
        // An empty batch is refused with a Params error; it is checked only after the wallet and
        // chain checks.
        if (transactions.isEmpty()) {
            callback.onError(ConnectError.Params())
            return
        }
        // Each transaction object is encoded to its string form, and the list order is kept, so
        // the service gets the transactions in the caller's order.
        val txs = transactions.map { it.encode() }
        ParticleNetworkAuth.signAllTransactions(
            ParticleNetwork, txs, object : WebServiceCallback<List<String>> {
                override fun success(output: List<String>) {
                    callback.onSigned(output)
                }

                override fun failure(errMsg: WebServiceError) {
                    callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
                }
            }
        )
    }

    override fun signAllTransactions(
        publicAddress: String,
        transactions: Array<String>,
        callback: SignAllCallback
    ) {
        if (!checkWallet(publicAddress, callback)) {
            return
        }
        if (ConnectManager.chainType == ChainType.EVM) {
            callback.onError(ConnectError.UnSupportMethod())
            return
        }
        if (transactions.isEmpty()) {
            callback.onError(ConnectError.Params())
            return
        }
        // The Array overload follows the same checks in the same order as the List overload and
        // only converts the array to a list.
        ParticleNetworkAuth.signAllTransactions(
            ParticleNetwork,
            transactions.toList(),
            object : WebServiceCallback<List<String>> {
                override fun success(output: List<String>) {
                    callback.onSigned(output)
                }

                override fun failure(errMsg: WebServiceError) {
                    callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
                }
            }
        )
    }

    /**
     * The message string is passed through unchanged; login relies on this to send its Base58 or
     * hex encoding.
     */
    override fun signMessage(publicAddress: String, message: String, callback: SignCallback) {
        if (!checkWallet(publicAddress, callback)) {
            return
        }
        ParticleNetworkAuth.signMessage(
            ParticleNetwork, message, object : WebServiceCallback<SignOutput> {
                override fun success(output: SignOutput) {
                    callback.onSigned(output.signature)
                }

                override fun failure(errMsg: WebServiceError) {
                    callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
                }
            }
        )
    }

    override fun signTypedData(publicAddress: String, data: String, callback: SignCallback) {
        if (!checkWallet(publicAddress, callback)) {
            return
        }
        // Typed-data signing is EVM only, the opposite of signTransaction, which is Solana only.
        if (ConnectManager.chainType == ChainType.Solana) {
            callback.onError(ConnectError.UnSupportMethod())
            return
        }
        // The version is fixed at V4, so callers cannot choose an older typed-data version through
        // this adapter.
        ParticleNetworkAuth.signTypedData(
            ParticleNetwork,
            data,
            SignTypedDataVersion.V4,
            object : WebServiceCallback<SignOutput> {
                override fun success(output: SignOutput) {
                    callback.onSigned(output.signature)
                }

                override fun failure(errMsg: WebServiceError) {
                    callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
                }
            }
        )
    }
}
