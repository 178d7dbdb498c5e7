// Stand-in for the base SDK's class check and logged-in user store.
package com.zendetor.base.utils

import com.zendetor.network.service.model.UserInfo

object ClassUtil {
    fun isClassExists(name: String): Boolean = try {
        Class.forName(name)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}

object UserRepo {
    var logUserInfo: UserInfo? = null
}
