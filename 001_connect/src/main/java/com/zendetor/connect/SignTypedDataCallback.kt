/*
 * Relays a typed-data signing web result to a SignCallback. A non-null signature is forwarded, and
 * a WebServiceError becomes ConnectError.Custom with its code and message.
 */
package com.zendetor.connect

import com.connect.common.SignCallback
import com.connect.common.model.ConnectError
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.data.WebServiceError

class SignTypedDataCallback(val callback: SignCallback):
    WebServiceCallback<SignOutput> {
    override fun success(output: SignOutput) {
        // A null signature throws at !!, so onSigned never sees null.
        val signature  = output.signature!!
        callback.onSigned(signature)
    }

    override fun failure(errMsg: WebServiceError) {
        callback.onError(ConnectError.Custom(errMsg.code,errMsg.message))
    }
}
