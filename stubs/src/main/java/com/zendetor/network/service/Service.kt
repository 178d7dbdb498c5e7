// Stand-in for the sign-in service's login options and logout callback.
package com.zendetor.network.service

interface FastLogoutCallBack {
    fun success()
    fun failure()
}

enum class LoginType { EMAIL }

enum class SupportAuthType(val value: Int) { ALL(0xFFFF) }

class LoginPrompt
