/*
 * Checks that init given only a chain, with no DAppMetadata and no adapter factory, still sets
 * ConnectManager's chain info. The lack of adapters is found only on the first getAdapters call,
 * which throws a RuntimeException with the message "adapters can not be empty".
 */
package com.zendetor.connect

import com.connect.common.ConnectManager
import com.zendetor.base.Env
import network.particle.chains.ChainInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EmptyFactory005Test {
    @Test
    fun initWithoutAFactoryCompletesAndReadingAdaptersFails() {
        val ethereum = ChainInfo(1, "Ethereum")
        ParticleConnect.init(RuntimeEnvironment.getApplication(), Env.DEV, ethereum)
        assertEquals(ethereum, ConnectManager.chainInfo)
        val error = assertThrows(RuntimeException::class.java) { ParticleConnect.getAdapters() }
        assertEquals("adapters can not be empty", error.message)
    }
}
