package com.zendetor.connect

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
    fun initWithAnEmptyFactoryThrows() {
        val error = assertThrows(RuntimeException::class.java) {
            ParticleConnect.init(RuntimeEnvironment.getApplication(), Env.DEV, ChainInfo(1, "Ethereum")) { emptyList() }
        }
        assertEquals("adapters can not be empty", error.message)
    }
}
