package com.zendetor.connect

import com.connect.common.RequestCallback
import com.connect.common.model.ConnectError
import org.p2p.solanaj.model.types.RpcResponse

/**
 * A non-null error always wins; result is forwarded only when error is null, possibly null
 * itself.
 */
internal fun handleRpcResponse(response: RpcResponse<String>, callback: RequestCallback) {
    val error = response.error
    if (error != null) {
        callback.onError(
            ConnectError.Custom(
                error.code, error.message
            )
        )
    } else {
        callback.onResponse(response.result)
    }
}
