// Stand-in for the connect layer's analytics login type of an adapter, in the receiver form.
package com.connect.common

import com.zendetor.base.analytics.AnalyticsLoginType

fun IConnectAdapter.activeLoginType(): AnalyticsLoginType = AnalyticsLoginType.activeLoginType(name)
