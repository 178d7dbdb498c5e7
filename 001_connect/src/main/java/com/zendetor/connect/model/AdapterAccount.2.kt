package com.zendetor.connect.model

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.model.SmartAccountInfo

/**
 * Looks up smart accounts for every public address this adapter account holds.
 */
suspend fun AdapterAccount.getSmartAccounts(): List<SmartAccountInfo> {
    return ParticleNetwork.getBiconomyService()
        .getSmartAccounts(accounts.map { it.publicAddress })
}
