/*
 * Relays a message-signing web result to a SignCallback. On success the signature must be non-null
 * and is forwarded, and on failure the error's code and message go into ConnectError.Custom.
 */
package com.zendetor.connect

import com.connect.common.SignCallback
import com.connect.common.model.ConnectError
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.data.WebServiceError

class SignMessageCallback(val callback: SignCallback):
    WebServiceCallback<SignOutput> {
    override fun success(output: SignOutput) {
        // The !! throws here on a null signature, so onSigned only ever receives a value.
        val signature  = output.signature!!
        callback.onSigned(signature)
    }

    override fun failure(errMsg: WebServiceError) {
        callback.onError(ConnectError.Custom(errMsg.code,errMsg.message))
    }
}
