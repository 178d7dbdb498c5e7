// Stand-in for the connect layer's model types, which can't be had here.
package com.connect.common.model

data class Account(
    val publicAddress: String,
    val name: String,
    val url: String,
    val description: String?,
    val icons: List<String>
)

enum class ChainType { EVM, Solana }

data class Chain(val id: Long, val chainType: ChainType)

data class DAppMetadata(val name: String, val icon: String, val url: String)

interface ITransactionData {
    fun encode(): String
}

enum class WalletReadyState { Loadable }

sealed class ConnectError(val code: Int, val message: String) {
    class UnSupportWallet : ConnectError(10001, "unsupported wallet")
    class Disconnected : ConnectError(10002, "wallet not connected")
    class DisconnectedError : ConnectError(10003, "disconnect failed")
    class UnSupportMethod : ConnectError(10004, "unsupported method")
    class UnSupportChain : ConnectError(10005, "unsupported chain")
    class Params : ConnectError(10006, "invalid params")
    class Custom(code: Int, message: String) : ConnectError(code, message)
    class System(val exception: Exception) : ConnectError(10000, exception.toString())
}
