/*
 * Does the same as the array-based sign-all callback, but takes a List of ITransactionData. The
 * signature text is parsed as a JSON array, and one string is read per transaction.
 */
package com.zendetor.connect

import com.connect.common.SignAllCallback
import com.connect.common.model.ConnectError
import com.connect.common.model.ITransactionData
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.data.WebServiceError
import org.json.JSONArray

class SignAllTransactionsListCallback(
    val transactions: List<ITransactionData>,
    val callback: SignAllCallback
):
    WebServiceCallback<SignOutput> {
    override fun success(output: SignOutput) {
        val signature  = output.signature!!
        val array = JSONArray(signature)
        val list = mutableListOf<String>()
        // Only the size of the list matters. Missing array positions become "null" through opt,
        // and surplus positions are ignored.
        for (index in 0 until transactions.size) {
            list.add("${array.opt(index)}")
        }
        callback.onSigned(list)
    }

    override fun failure(errMsg: WebServiceError) {
        callback.onError(ConnectError.Custom(errMsg.code,errMsg.message))
    }
}
