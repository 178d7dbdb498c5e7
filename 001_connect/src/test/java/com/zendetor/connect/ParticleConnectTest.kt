/*
 * Checks ParticleConnect's adapter registry and chain state with two fake adapters from an app
 * factory: EvmOnly owns one account, and Both supports EVM and Solana but owns none. The companion
 * fields last for the whole process, and the @Before method calls ParticleConnect.init only while
 * initEvents is still null, snapshotting the AnalyticsService log lines that init produced. Every
 * test therefore shares one init and ParticleConnect's global state, so a test that changes the
 * chain puts Ethereum back before it ends.
 */
package com.zendetor.connect

import com.connect.common.ConnectManager
import com.connect.common.model.Account
import com.connect.common.model.ChainType
import com.connect.common.model.DAppMetadata
import com.zendetor.base.Env
import com.zendetor.base.EthereumChain
import com.zendetor.base.EthereumChainId
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.SolanaChain
import com.zendetor.base.SolanaChainId
import com.zendetor.connect.model.AdapterAccount
import com.zendetor.connect.model.getSmartAccounts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** ParticleConnect (001) as an app calls it, with two adapters of its own; init runs once per process. */
@RunWith(RobolectricTestRunner::class)
class ParticleConnectTest {
    companion object {
        /**
         * The address is mixed case, so lookups by a lowercased copy test case-insensitive
         * matching.
         */
        val owned = Account("0xAbCdEf0123456789aBcDeF0123456789AbCdEf01", "EvmOnly", "", null, emptyList())
        val evmOnly = fakeAdapter("EvmOnly", listOf(ChainType.EVM), listOf(owned))
        val both = fakeAdapter("Both", listOf(ChainType.EVM, ChainType.Solana), emptyList())
        val ethereum = EthereumChain(EthereumChainId.Mainnet)
        var initEvents: List<String>? = null
    }

    @Before
    fun init() {
        if (initEvents == null) {
            ParticleConnect.init(RuntimeEnvironment.getApplication(), Env.DEV, ethereum, DAppMetadata("Demo", "", "")) {
                listOf(evmOnly, both)
            }
            // Taken straight after init; the first test expects exactly one event in it.
            initEvents = ShadowLog.getLogsForTag("AnalyticsService").map { it.msg }
        }
    }

    @Test
    fun initReportsOpenWithTheFirstAccount() {
        val event = initEvents!!.single()
        // No Particle login, so loginType is other, and the devicesId is the address of the first
        // account that an adapter reports.
        assertTrue(event, event.startsWith("AnalyticsBody(loginType=other, chainId=1, devicesId=${owned.publicAddress}"))
        assertTrue(event, event.contains("action=open"))
    }

    @Test
    fun getAdaptersPutsParticleFirstAndFiltersByEveryChainType() {
        val adapters = ParticleConnect.getAdapters()
        // The built-in adapter comes first, then the factory's adapters in their given order.
        assertTrue(adapters[0] is ParticleConnectAdapter)
        assertEquals(listOf(evmOnly, both), adapters.drop(1))
        // Filtering keeps only adapters that support every listed type, so EvmOnly is left out.
        assertEquals(listOf(adapters[0], both), ParticleConnect.getAdapters(ChainType.EVM, ChainType.Solana))
        (adapters as MutableList).clear()
        // Clearing the returned list must leave the next call with all three, so the test expects
        // a fresh list on each call.
        assertEquals(3, ParticleConnect.getAdapters().size)
    }

    @Test
    fun getAdapterByAddressIgnoresCaseAndGetAccountsPairsEachAdapter() {
        assertEquals(listOf(evmOnly), ParticleConnect.getAdapterByAddress(owned.publicAddress.lowercase()))
        // Index 1, because the built-in adapter takes index 0.
        assertEquals(AdapterAccount(evmOnly, listOf(owned)), ParticleConnect.getAccounts(ChainType.EVM)[1])
    }

    @Test
    fun setChainAndARepeatInit() {
        ParticleConnect.setChain(SolanaChain(SolanaChainId.Mainnet))
        // Solana mainnet gives chain id 101, and the chain also reaches ParticleNetwork.
        assertEquals(101L, ParticleConnect.chainId)
        assertEquals(ChainType.Solana, ParticleConnect.chainType)
        assertEquals("Solana", ParticleNetwork.chainInfo.name)
        ParticleConnect.setChain(ethereum)
        // This second init asks for Solana, but the chain stays the Ethereum set just before it.
        ParticleConnect.init(RuntimeEnvironment.getApplication(), Env.DEV, SolanaChain(SolanaChainId.Mainnet), DAppMetadata("", "", ""))
        assertEquals(ChainType.EVM, ParticleConnect.chainType)
        assertEquals(1L, ConnectManager.chainInfo.id)
    }

    @Test
    fun getSmartAccountsDerivesOnePerAddress() {
        val other = owned.copy(publicAddress = "0x00000000000000000000000000000000000000aa")
        // getSmartAccounts suspends, hence runBlocking.
        val smart = runBlocking { AdapterAccount(evmOnly, listOf(owned, other)).getSmartAccounts() }
        // One smart account per EOA, in input order, each a lowercase 40-hex-digit address and
        // distinct for distinct owners.
        assertEquals(listOf(owned.publicAddress, other.publicAddress), smart.map { it.eoaAddress })
        assertTrue(smart.all { Regex("0x[0-9a-f]{40}").matches(it.smartAccountAddress) })
        assertNotEquals(smart[0].smartAccountAddress, smart[1].smartAccountAddress)
    }
}
