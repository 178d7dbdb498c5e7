/*
 * Adapts a logout result to a DisconnectCallback: success reports the disconnection, and failure,
 * which carries no detail, always reports a fixed DisconnectedError.
 */
package com.zendetor.connect

import com.connect.common.DisconnectCallback
import com.connect.common.model.ConnectError
import com.zendetor.network.service.FastLogoutCallBack

class DisconnectLogoutCallback(val callback: DisconnectCallback): FastLogoutCallBack {
    override fun failure() {
        callback.onError(ConnectError.DisconnectedError())
    }

    override fun success() {
        callback.onDisconnected()
    }
}
