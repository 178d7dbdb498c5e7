// Stand-in for the base SDK's analytics types and its analytics server, which logs each event.
package com.zendetor.base.analytics

import android.util.Log
import com.zendetor.base.model.AnalyticsBody

enum class AnalyticsAction { OPEN }

enum class AnalyticsLoginType {
    PARTICLE, OTHER;

    companion object {
        fun activeLoginType(name: String): AnalyticsLoginType =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: OTHER
    }
}

fun AnalyticsAction.value(): String = name.lowercase()

fun AnalyticsLoginType.value(): String = name.lowercase()

object AnalyticsService {
    fun active(body: AnalyticsBody) {
        Log.i("AnalyticsService", body.toString())
    }
}
