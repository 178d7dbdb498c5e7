// Stand-in for the sign-in and wallet service: no network; it keeps one user and its keys in
// memory and signs for real (secp256k1 with web3j for EVM, ed25519 with BouncyCastle for Solana).
package com.zendetor.network

import com.connect.common.ConnectManager
import com.connect.common.model.ChainType
import com.connect.common.utils.Base58Utils
import com.zendetor.base.ChainInfo
import com.zendetor.base.EvmChain
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.data.WebServiceError
import com.zendetor.base.ibiconomy.FeeMode
import com.zendetor.base.utils.UserRepo
import com.zendetor.network.service.LoginPrompt
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.model.LoginOutput
import com.zendetor.network.service.model.SignOutput
import com.zendetor.network.service.model.SuccessOutput
import com.zendetor.network.service.model.TransactionOutput
import com.zendetor.network.service.model.UserInfo
import com.zendetor.network.service.model.WalletCreateOutput
import java.security.SecureRandom
import java.util.Base64
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.crypto.StructuredDataEncoder
import org.web3j.utils.Numeric

enum class SignTypedDataVersion { V4 }

object ParticleNetworkAuth {
    private var userInfo: UserInfo? = null
    private var evmKey: ECKeyPair? = null
    private var solanaKey: Ed25519PrivateKeyParameters? = null

    fun getUserInfo(network: ParticleNetwork): UserInfo? = userInfo

    fun isLogin(network: ParticleNetwork): Boolean = userInfo != null

    /** Makes a user with one wallet for the chain family current in ConnectManager. */
    fun login(
        network: ParticleNetwork,
        loginType: LoginType,
        account: String,
        supportAuthTypeValues: Int,
        loginFormMode: Boolean,
        prompt: LoginPrompt?,
        callback: WebServiceCallback<LoginOutput>
    ) {
        // The stub ignores the login type, account, auth-type flags, form mode and prompt, which
        // the real sign-in uses to choose how the user authenticates. Each call replaces any
        // earlier user with a new one.
        val user = UserInfo(mutableListOf())
        userInfo = user
        UserRepo.logUserInfo = user
        addWallet(if (isEvm()) UserInfo.WalletChain.evm else UserInfo.WalletChain.solana)
        callback.success(LoginOutput(user))
    }

    fun createWallet(network: ParticleNetwork, chain: ChainInfo, callback: WebServiceCallback<WalletCreateOutput>) {
        if (userInfo == null) {
            callback.failure(WebServiceError(401, "not logged in"))
            return
        }
        val wallet = addWallet(if (chain is EvmChain) UserInfo.WalletChain.evm else UserInfo.WalletChain.solana)
        callback.success(WalletCreateOutput(wallet))
    }

    fun fastLogout(network: ParticleNetwork, callback: WebServiceCallback<SuccessOutput>) {
        userInfo = null
        UserRepo.logUserInfo = null
        evmKey = null
        solanaKey = null
        callback.success(SuccessOutput())
    }

    /** EVM: personal_sign of a 0x hex message's bytes or of other text's UTF-8; Solana: a base58 message. */
    fun signMessage(network: ParticleNetwork, message: String, callback: WebServiceCallback<SignOutput>) =
        reply(callback) {
            if (isEvm()) {
                SignOutput(Numeric.toHexString(join(Sign.signPrefixedMessage(bytes(message), evmKey()))))
            } else {
                SignOutput(Base64.getEncoder().encodeToString(ed25519(Base58Utils.decode(message))))
            }
        }

    fun signTypedData(
        network: ParticleNetwork,
        data: String,
        version: SignTypedDataVersion,
        callback: WebServiceCallback<SignOutput>
    ) = reply(callback) {
        SignOutput(Numeric.toHexString(join(Sign.signMessage(StructuredDataEncoder(data).hashStructuredData(), evmKey(), false))))
    }

    fun signTransaction(network: ParticleNetwork, transaction: String, callback: WebServiceCallback<SignOutput>) =
        reply(callback) { SignOutput(signSolana(transaction)) }

    fun signAllTransactions(
        network: ParticleNetwork,
        transactions: List<String>,
        callback: WebServiceCallback<List<String>>
    ) = reply(callback) { transactions.map(::signSolana) }

    /** There is no chain to send to: the hash is computed from the signed transaction. */
    fun signAndSendTransaction(
        network: ParticleNetwork,
        transaction: String,
        callback: WebServiceCallback<TransactionOutput>,
        feeMode: FeeMode? = null
    ) = reply(callback) {
        if (isEvm()) {
            // Unlike an Ethereum node, the stub never builds or RLP-encodes a signed transaction.
            // It signs the keccak-256 of the raw transaction bytes, then hashes those bytes
            // followed by r, s and v, so the returned hash matches no hash a chain would give.
            val tx = bytes(transaction)
            val signature = join(Sign.signMessage(tx, evmKey()))
            TransactionOutput(Numeric.toHexString(Hash.sha3(tx + signature)), Numeric.toHexString(signature))
        } else {
            val signature = signSolana(transaction)
            TransactionOutput(signature, signature)
        }
    }

    private fun isEvm() = ConnectManager.chainType == ChainType.EVM

    private fun addWallet(chain: UserInfo.WalletChain): UserInfo.Wallet {
        val address = if (chain == UserInfo.WalletChain.evm) {
            Keys.toChecksumAddress(Keys.getAddress(Keys.createEcKeyPair().also { evmKey = it }))
        } else {
            val key = Ed25519PrivateKeyParameters(SecureRandom()).also { solanaKey = it }
            Base58Utils.encode(key.generatePublicKey().encoded)
        }
        return UserInfo.Wallet(chain, address).also { userInfo!!.wallets.add(it) }
    }

    private fun evmKey() = evmKey ?: throw IllegalStateException("no EVM wallet")

    private fun bytes(text: String) =
        if (text.startsWith("0x")) Numeric.hexStringToByteArray(text) else text.toByteArray()

    /** The signature's bytes: r, s, v. */
    private fun join(signature: Sign.SignatureData) = signature.r + signature.s + signature.v

    private fun ed25519(message: ByteArray): ByteArray = Ed25519Signer().run {
        init(true, solanaKey ?: throw IllegalStateException("no Solana wallet"))
        update(message, 0, message.size)
        generateSignature()
    }

    private fun signSolana(transaction: String) = Base58Utils.encode(ed25519(Base58Utils.decode(transaction)))

    private fun <T> reply(callback: WebServiceCallback<T>, work: () -> T) {
        val output = try {
            work()
        } catch (e: Exception) {
            callback.failure(WebServiceError(-1, e.message ?: e.toString()))
            return
        }
        callback.success(output)
    }
}
