/*
 * The single callback object, printer, serves the connect, sign and disconnect calls and stores
 * the connected address and the latest signature in fields that the next steps of run read. This
 * order works only if each adapter call fires its callback before returning; otherwise address and
 * signature would still be empty when signMessage and verify use them. Errors are only printed, so
 * run does not fail on them.
 */
package com.zendetor.connect.example

import com.connect.common.ConnectCallback
import com.connect.common.DisconnectCallback
import com.connect.common.SignCallback
import com.connect.common.model.Account
import com.connect.common.model.ConnectError
import com.connect.common.model.DAppMetadata
import com.zendetor.base.Env
import com.zendetor.base.EthereumChain
import com.zendetor.base.EthereumChainId
import com.zendetor.base.SolanaChain
import com.zendetor.base.SolanaChainId
import com.zendetor.connect.ParticleConnect
import com.zendetor.connect.ParticleConnectConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * One short example of the library, with Robolectric as the app's host: connect a wallet, sign a
 * message and verify it, switch to Solana and connect again, then disconnect. It prints each result.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectExample {
    /**
     * Empty until onConnected; every later call uses it as the wallet address.
     */
    private var address = ""
    private var signature = ""

    private val printer = object : ConnectCallback, SignCallback, DisconnectCallback {
        override fun onConnected(account: Account) {
            address = account.publicAddress
            println("connected on ${ParticleConnect.chainType}: $address")
        }

        override fun onSigned(signature: String) {
            // Qualified because the parameter shadows the field of the same name.
            this@ConnectExample.signature = signature
            println("signature: $signature")
        }

        override fun onDisconnected() = println("disconnected")

        override fun onError(error: ConnectError) = println("error ${error.code}: ${error.message}")
    }

    @Test
    fun run() {
        val dApp = DAppMetadata("Example", "https://example.app/icon.png", "https://example.app")
        ParticleConnect.init(RuntimeEnvironment.getApplication(), Env.DEV, EthereumChain(EthereumChainId.Mainnet), dApp)
        // With no factory given, the first adapter is the built-in one.
        val adapter = ParticleConnect.getAdapters().first()

        adapter.connect<ParticleConnectConfig>(null, printer)
        val message = "Hello from the example"
        adapter.signMessage(address, message, printer)
        println("verified: ${adapter.verify(address, signature, message)}")

        ParticleConnect.setChain(SolanaChain(SolanaChainId.Mainnet))
        // Connecting on Solana replaces address with the Solana wallet, so the disconnect targets
        // that one.
        adapter.connect<ParticleConnectConfig>(null, printer)
        adapter.disconnect(address, printer)
    }
}
