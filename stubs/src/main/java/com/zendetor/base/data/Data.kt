// Stand-in for the base SDK's web service callback types.
package com.zendetor.base.data

interface WebServiceCallback<T> {
    fun success(output: T)
    fun failure(errMsg: WebServiceError)
}

data class WebServiceError(val code: Int, val message: String)

typealias SignOutput = com.zendetor.network.service.model.SignOutput
