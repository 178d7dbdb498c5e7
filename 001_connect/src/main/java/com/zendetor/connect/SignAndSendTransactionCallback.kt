/*
 * Relays a sign-and-send web result to a TransactionCallback. The signature is passed on without a
 * null check, and a WebServiceError becomes ConnectError.Custom carrying its code and message.
 */
package com.zendetor.connect

import com.connect.common.TransactionCallback
import com.connect.common.model.ConnectError
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.data.WebServiceError

class SignAndSendTransactionCallback(val callback: TransactionCallback):
    WebServiceCallback<SignOutput> {
    override fun success(output: SignOutput) {
        callback.onTransaction(
            output.signature
        )
    }

    override fun failure(errMsg: WebServiceError) {
        callback.onError(ConnectError.Custom(errMsg.code,errMsg.message))
    }
}
