package com.zendetor.connect.model

import com.connect.common.IConnectAdapter
import com.connect.common.model.Account

/**
 * Pairs one adapter with its accounts; equality compares both adapter and list.
 */
data class AdapterAccount(val connectAdapter: IConnectAdapter, val accounts: List<Account>)
