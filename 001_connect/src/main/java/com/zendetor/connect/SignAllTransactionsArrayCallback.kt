/*
 * Turns a sign-all web result into one signature string per input transaction. The returned
 * signature is parsed as a JSON array and read by index, up to the number of transactions. A
 * WebServiceError becomes ConnectError.Custom with its code and message.
 */
package com.zendetor.connect

import com.connect.common.SignAllCallback
import com.connect.common.model.ConnectError
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.data.WebServiceError
import org.json.JSONArray

class SignAllTransactionsArrayCallback(
    val transactions: Array<String>,
    val callback: SignAllCallback
):
    WebServiceCallback<SignOutput> {
    override fun success(output: SignOutput) {
        val signature  = output.signature!!
        val array = JSONArray(signature)
        val list = mutableListOf<String>()
        // Only the transaction count is used. Extra array entries are dropped, and a missing index
        // yields the string "null": 3 transactions and 2 signatures give ["a","b","null"].
        for (index in transactions.indices) {
            list.add("${array.opt(index)}")
        }
        callback.onSigned(list)
    }

    override fun failure(errMsg: WebServiceError) {
        callback.onError(ConnectError.Custom(errMsg.code,errMsg.message))
    }
}
