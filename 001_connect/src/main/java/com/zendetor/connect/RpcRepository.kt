/*
 * Sends RPC calls to one fixed URL through an RpcApi that Retrofit builds once per repository
 * instance.
 */
package com.zendetor.connect

import com.connect.common.provider.NetworkProvider
import org.p2p.solanaj.model.types.RpcRequest
import org.p2p.solanaj.model.types.RpcResponse
import org.p2p.solanaj.rpc.RpcApi

class RpcRepository(private val url: String) {

    private val rpcApi: RpcApi = NetworkProvider
        .createRetrofit(url)
        .create(RpcApi::class.java)

    suspend fun rpc(method: String, params: List<Any?>?) : RpcResponse<String> {
        // Wraps the method name and params in an RpcRequest, then suspends until the RpcResponse
        // arrives.
        return rpcApi.rpc(RpcRequest(method, params))
    }
}
