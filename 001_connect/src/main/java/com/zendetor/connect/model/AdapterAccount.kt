/*
 * Pairs a connect adapter with its accounts, and looks up smart account info for those accounts'
 * public addresses through the shared Biconomy service.
 */
package com.zendetor.connect.model

import com.connect.common.IConnectAdapter
import com.connect.common.model.Account
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.model.SmartAccountInfo

data class AdapterAccount(val connectAdapter: IConnectAdapter, val accounts: List<Account>)

suspend fun AdapterAccount.getSmartAccounts(): List<SmartAccountInfo> {
    /**
     * Sends one public address per account, in list order; an empty account list still makes the
     * call.
     */
    return ParticleNetwork.getBiconomyService()
        .getSmartAccounts(accounts.map { it.publicAddress })
}
