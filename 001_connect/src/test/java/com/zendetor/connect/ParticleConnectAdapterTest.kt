/*
 * Exercises the built-in ParticleConnectAdapter under Robolectric. Each test connects on Ethereum,
 * Solana or both through the connect helper, then drives one adapter method with an Answer and
 * checks the value it kept. setUp runs before every test: it initialises ParticleConnect, takes
 * the one adapter it offers, resets the chain to Ethereum and disconnects, so a wallet from an
 * earlier test is not still logged in. ask reads the answer right after the call returns, so every
 * check relies on the callback having fired by then; an unanswered call reads as null. The last
 * test feeds the bridge callback classes hand-made SignOutput and WebServiceError values.
 */
package com.zendetor.connect

import com.connect.common.AddEthereumChainParameter
import com.connect.common.eip4361.Eip4361Message
import com.connect.common.model.Account
import com.connect.common.model.ConnectError
import com.connect.common.model.DAppMetadata
import com.connect.common.model.ITransactionData
import com.connect.common.utils.AddressUtils
import com.connect.common.utils.Base58Utils
import com.zendetor.base.ChainInfo
import com.zendetor.base.Env
import com.zendetor.base.EthereumChain
import com.zendetor.base.EthereumChainId
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.SolanaChain
import com.zendetor.base.SolanaChainId
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceError
import com.zendetor.base.ibiconomy.FeeMode
import com.zendetor.network.ParticleNetworkAuth
import com.zendetor.network.SignTypedDataVersion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ParticleConnectAdapter's jobs, reached through ParticleConnect.init (001) with no adapter factory. */
@RunWith(RobolectricTestRunner::class)
class ParticleConnectAdapterTest {
    private val ethereum = EthereumChain(EthereumChainId.Mainnet)
    private val solana = SolanaChain(SolanaChainId.Mainnet)
    /**
     * A well-formed EVM address that is never connected, used where a call must be refused or a
     * verify must fail.
     */
    private val strangerEvm = "0x1111111111111111111111111111111111111111"
    /**
     * Thirty-two bytes in Base58, the size of a Solana public key, giving a well-formed Solana
     * address that is never connected.
     */
    private val strangerSolana = Base58Utils.encode(ByteArray(32) { 7 })
    /**
     * A minimal EIP-712 document with one domain field and a Mail message, which is enough for
     * signTypedData to sign on EVM.
     */
    private val typedData = """{"types":{"EIP712Domain":[{"name":"name","type":"string"}],
        "Mail":[{"name":"contents","type":"string"}]},"primaryType":"Mail",
        "domain":{"name":"Demo"},"message":{"contents":"hi"}}"""
    /**
     * Two Base58 strings of different bytes, used as Solana transactions; because they differ,
     * their signatures are expected to differ too.
     */
    private val transactions = listOf("tx-1", "tx-2").map { Base58Utils.encode(it.toByteArray()) }
    private lateinit var adapter: ParticleConnectAdapter

    @Before
    fun setUp() {
        ParticleConnect.init(RuntimeEnvironment.getApplication(), Env.DEV, ethereum, DAppMetadata("Demo", "", ""))
        // single() fails unless exactly one adapter is offered, so every test also checks that
        // this init yields only ParticleConnectAdapter.
        adapter = ParticleConnect.getAdapters().single() as ParticleConnectAdapter
        // A previous test may have left Solana current, and connect follows the current chain.
        ParticleConnect.setChain(ethereum)
        // The empty address and throwaway Answer are meant only to clear a login left by an
        // earlier test; the result is not checked.
        adapter.disconnect("", Answer())
    }

    /**
     * Returns whatever the fresh Answer stored, or null if no callback ran before the call
     * returned.
     */
    private fun ask(call: (Answer) -> Unit): Any? = Answer().also(call).value

    /**
     * Sets the chain first because the adapter connects on ParticleConnect's current chain; the
     * cast fails the test if connect answered with an error.
     */
    private fun connect(chain: ChainInfo): String {
        ParticleConnect.setChain(chain)
        return (ask { adapter.connect<ParticleConnectConfig>(null, it) } as Account).publicAddress
    }

    /**
     * Wraps a string as ITransactionData whose encode returns it unchanged, so the
     * ITransactionData overloads can be compared with the String ones.
     */
    private fun transaction(text: String) = object : ITransactionData {
        override fun encode() = text
    }

    @Test
    fun connectLogsInKeepsTheWalletAndCreatesOneForAnotherChain() {
        val evm = connect(ethereum)
        assertTrue(AddressUtils.isEVMAddress(evm))
        // A second connect on the same chain must reuse the wallet, while Solana adds a second
        // account listed after the EVM one.
        assertEquals(evm, connect(ethereum))
        val sol = connect(solana)
        assertTrue(AddressUtils.isSolanaAddress(sol))
        assertEquals(listOf(evm, sol), adapter.getAccounts().map { it.publicAddress })
    }

    @Test
    fun connectedIgnoresCaseAndDisconnectLogsOut() {
        val address = connect(ethereum)
        // The returned address may be mixed case, yet its lowercase form must still count as
        // connected.
        assertTrue(adapter.connected(address.lowercase()))
        assertFalse(adapter.connected(strangerEvm))
        assertEquals("disconnected", ask { adapter.disconnect(address, it) })
        assertFalse(adapter.connected(address))
        assertEquals(emptyList<Account>(), adapter.getAccounts())
        // Disconnecting again with nobody logged in still answers onDisconnected rather than an
        // error.
        assertEquals("disconnected", ask { adapter.disconnect(address, it) })
    }

    @Test
    fun loginSignsAMessageThatVerifiesOnlyForItsSignerAndText() {
        // Each chain pairs with a stranger address of its own format, so the stranger passes the
        // format check and fails only as a signer.
        for ((chain, stranger) in listOf(ethereum to strangerEvm, solana to strangerSolana)) {
            val address = connect(chain)
            val message = Eip4361Message("demo.app", address, "Sign in", "https://demo.app", 1, "n0nce123", "2026-12-12T00:00:00Z")
            val signature = ask { adapter.login(address, message, it) } as String
            assertTrue(adapter.verify(address, signature, message.toString()))
            // Changing a single field (the nonce) must break verification, as must a different
            // signer on the next line.
            assertFalse(adapter.verify(address, signature, message.copy(nonce = "other123").toString()))
            assertFalse(adapter.verify(stranger, signature, message.toString()))
        }
    }

    @Test
    fun signMessageSignsTextAndReportsAServiceFailure() {
        val address = connect(ethereum)
        assertTrue(adapter.verify(address, ask { adapter.signMessage(address, "hello", it) } as String, "hello"))
        val sol = connect(solana)
        // The text has a space and '!', which are outside the Base58 alphabet, so on Solana the
        // test expects a Custom error instead of a signature.
        assertTrue(ask { adapter.signMessage(sol, "not base58!", it) } is ConnectError.Custom)
    }

    @Test
    fun walletChecksRejectAMalformedOrForeignAddress() {
        connect(ethereum)
        assertTrue(ask { adapter.signMessage("0x123", "hi", it) } is ConnectError.UnSupportWallet)
        assertTrue(ask { adapter.signMessage(strangerEvm, "hi", it) } is ConnectError.Disconnected)
        connect(solana)
        assertTrue(ask { adapter.signMessage(strangerEvm, "hi", it) } is ConnectError.UnSupportWallet)
        assertTrue(ask { adapter.signMessage(strangerSolana, "hi", it) } is ConnectError.Disconnected)
    }

    @Test
    fun signTypedDataOnEvmOnly() {
        val address = connect(ethereum)
        // 130 lowercase hex digits after 0x, that is 65 bytes.
        assertTrue(Regex("0x[0-9a-f]{130}").matches(ask { adapter.signTypedData(address, typedData, it) } as String))
        // "[]" parses as JSON but is not a typed-data object, so it must give Custom.
        assertTrue(ask { adapter.signTypedData(address, "[]", it) } is ConnectError.Custom)
        val sol = connect(solana)
        assertTrue(ask { adapter.signTypedData(sol, typedData, it) } is ConnectError.UnSupportMethod)
    }

    @Test
    fun signTransactionsOnSolanaOnly() {
        val address = connect(ethereum)
        // On EVM, both single and batch transaction signing refuse with UnSupportMethod.
        assertTrue(ask { adapter.signTransaction(address, transactions[0], it) } is ConnectError.UnSupportMethod)
        assertTrue(ask { adapter.signAllTransactions(address, transactions.toTypedArray(), it) } is ConnectError.UnSupportMethod)
        val sol = connect(solana)
        // A Base58 result that decodes to 64 bytes.
        assertEquals(64, Base58Utils.decode(ask { adapter.signTransaction(sol, transaction(transactions[0]), it) } as String).size)
        val signed = ask { adapter.signAllTransactions(sol, transactions.toTypedArray(), it) } as List<*>
        // The String-array and ITransactionData-list overloads must give equal lists for the same
        // transactions.
        assertEquals(signed, ask { adapter.signAllTransactions(sol, transactions.map(::transaction), it) })
        assertEquals(2, signed.distinct().size)
        // An empty batch is a Params error for both overloads, not an empty list.
        assertTrue(ask { adapter.signAllTransactions(sol, emptyArray(), it) } is ConnectError.Params)
        assertTrue(ask { adapter.signAllTransactions(sol, emptyList(), it) } is ConnectError.Params)
    }

    @Test
    fun signAndSendTransactionPassesTheSignatureOnEvmOnly() {
        val address = connect(ethereum)
        // On EVM the answer is a 0x hash of 64 hex digits (32 bytes) plus a non-null signature,
        // and passing FeeMode.NATIVE must give the same pair.
        val (hash, signature) = ask { adapter.signAndSendTransaction(address, "0x02f8", it) } as Pair<*, *>
        assertTrue(Regex("0x[0-9a-f]{64}").matches(hash as String) && signature != null)
        assertEquals(hash to signature, ask { adapter.signAndSendTransaction(address, "0x02f8", FeeMode.NATIVE, it) })
        val sol = connect(solana)
        val sent = ask { adapter.signAndSendTransaction(sol, transactions[0], it) } as Pair<*, *>
        // On Solana the first element is a 64-byte Base58 value and the second is null.
        assertEquals(64, Base58Utils.decode(sent.first as String).size)
        assertNull(sent.second)
        assertEquals(sent, ask { adapter.signAndSendTransaction(sol, transaction(transactions[0]), it) })
    }

    @Test
    fun chainAddingAndSwitchingAreUnsupported() {
        // Even with a connected EVM address, adding or switching chains answers UnSupportMethod
        // for both parameter forms.
        val address = connect(ethereum)
        val parameter = AddEthereumChainParameter("0x89", "Polygon", listOf("https://polygon.example"))
        assertTrue(ask { adapter.addEthereumChain(address, parameter, it) } is ConnectError.UnSupportMethod)
        assertTrue(ask { adapter.addEthereumChain(address, solana, it) } is ConnectError.UnSupportMethod)
        assertTrue(ask { adapter.switchEthereumChain(address, 137, it) } is ConnectError.UnSupportMethod)
    }

    @Test
    fun bridgeCallbacksReachTheirConnectCallbacks() {
        connect(ethereum)
        // These calls go straight to ParticleNetworkAuth, with the callback classes turning its
        // results into connect callbacks.
        assertTrue(ask { ParticleNetworkAuth.signMessage(ParticleNetwork, "hi", SignMessageCallback(it)) } is String)
        assertTrue(ask {
            ParticleNetworkAuth.signTypedData(ParticleNetwork, typedData, SignTypedDataVersion.V4, SignTypedDataCallback(it))
        } is String)
        connect(solana)
        assertTrue(ask { ParticleNetworkAuth.signTransaction(ParticleNetwork, transactions[0], SignTransactionCallback(it)) } is String)
        // The array callback gets one signature for two inputs; the missing one comes out as the
        // string "null" rather than being dropped.
        assertEquals(listOf("s1", "null"), ask { SignAllTransactionsArrayCallback(arrayOf("a", "b"), it).success(SignOutput("[\"s1\"]")) })
        assertEquals(listOf("s1"), ask {
            // The list callback gets two signatures for one input, and the extra one is dropped,
            // so the length follows the inputs.
            SignAllTransactionsListCallback(listOf(transaction("a")), it).success(SignOutput("[\"s1\",\"s2\"]"))
        })
        // The plain output becomes the transaction hash, and the signature is null.
        assertEquals("sig" to null, ask { SignAndSendTransactionCallback(it).success(SignOutput("sig")) })
        // The WebServiceError code, 7, is carried into the ConnectError.
        assertEquals(7, (ask { SignAndSendTransactionCallback2(it).failure(WebServiceError(7, "x")) } as ConnectError).code)
        assertEquals("disconnected", ask { DisconnectLogoutCallback(it).success() })
        // A logout failure becomes DisconnectedError.
        assertTrue(ask { DisconnectLogoutCallback(it).failure() } is ConnectError.DisconnectedError)
    }
}
