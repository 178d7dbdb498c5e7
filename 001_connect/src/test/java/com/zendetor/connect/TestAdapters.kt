/*
 * Shared test helpers. fakeAdapter builds an IConnectAdapter as a JDK dynamic proxy that answers
 * only name, supportChains, getAccounts, toString, equals and hashCode, and throws
 * UnsupportedOperationException naming any other method, so a test fails loudly if ParticleConnect
 * calls more. Answer implements every callback interface and keeps the last value given, which
 * tests read once the call returns.
 */
package com.zendetor.connect

import com.connect.common.AddETHChainCallback
import com.connect.common.ConnectCallback
import com.connect.common.DisconnectCallback
import com.connect.common.IConnectAdapter
import com.connect.common.RequestCallback
import com.connect.common.SignAllCallback
import com.connect.common.SignCallback
import com.connect.common.SwitchETHChainCallback
import com.connect.common.TransactionCallback
import com.connect.common.model.Account
import com.connect.common.model.ChainType
import com.connect.common.model.ConnectError
import java.lang.reflect.Proxy

/** An app's own adapter: only its name, chains and accounts are read by ParticleConnect. */
fun fakeAdapter(name: String, chains: List<ChainType>, accounts: List<Account>): IConnectAdapter =
    Proxy.newProxyInstance(IConnectAdapter::class.java.classLoader, arrayOf(IConnectAdapter::class.java)) { proxy, method, args ->
        when (method.name) {
            "getName", "toString" -> name
            "getSupportChains" -> chains
            "getAccounts" -> accounts
            "equals" -> proxy === args[0]
            "hashCode" -> name.hashCode()
            else -> throw UnsupportedOperationException(method.name)
        }
    } as IConnectAdapter

/** Keeps the last answer given to any connect callback. */
class Answer : ConnectCallback, DisconnectCallback, SignCallback, SignAllCallback, TransactionCallback,
    RequestCallback, AddETHChainCallback, SwitchETHChainCallback {
    /**
     * Each callback overwrites the value, so only the latest answer survives; errors are stored as
     * the ConnectError itself.
     */
    var value: Any? = null

    override fun onError(error: ConnectError) { value = error }
    override fun onConnected(account: Account) { value = account }
    /**
     * Recorded as the string "disconnected", which the tests compare against.
     */
    override fun onDisconnected() { value = "disconnected" }
    override fun onSigned(signature: String) { value = signature }
    override fun onSigned(signatures: List<String>) { value = signatures }
    /**
     * Stored as a Pair, with the signature null when it is not given.
     */
    override fun onTransaction(transactionHash: String?, signature: String?) { value = transactionHash to signature }
    override fun onResponse(data: Any?) { value = data }
}
