/*
 * Checks ParticleConnect with a new ParticleConnectAdapter and a fake MetaMask adapter that owns
 * one EVM account, with no Particle login before init. The @Before method calls init only while
 * initEvents is null and snapshots the AnalyticsService log, so all tests share that single init.
 * Tests that change the chain put Ethereum back for the rest.
 */
package com.zendetor.connect

import com.connect.common.ConnectManager
import com.connect.common.model.Account
import com.wallet.connect.WalletConnectAdapterManager
import com.zendetor.base.Env
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.model.ChainType
import com.zendetor.base.model.DAppMetadata
import com.zendetor.connect.model.AdapterAccount
import network.particle.chains.ChainInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** ParticleConnect (005) with ParticleConnectAdapter (nobody logged in) and an app's MetaMask adapter. */
@RunWith(RobolectricTestRunner::class)
class ParticleConnect005Test {
    companion object {
        val dApp = DAppMetadata("Demo", "", "")
        val ethereum = ChainInfo(1, "Ethereum")
        val owned = Account("0xAbCdEf0123456789aBcDeF0123456789AbCdEf01", "MetaMask", "", null, emptyList())
        val metaMask = fakeAdapter("MetaMask", listOf(ChainType.EVM), listOf(owned))
        var initEvents: List<String>? = null
    }

    @Before
    fun init() {
        if (initEvents == null) {
            ParticleConnect.init(RuntimeEnvironment.getApplication(), Env.DEV, ethereum, dApp) {
                listOf(ParticleConnectAdapter(), metaMask)
            }
            initEvents = ShadowLog.getLogsForTag("AnalyticsService").map { it.msg }
        }
    }

    @Test
    fun initSetsTheChainReportsTheFirstAccountAndStartsWalletConnect() {
        assertEquals(ethereum, ConnectManager.chainInfo)
        assertEquals(ethereum, ParticleNetwork.chainInfo)
        val event = initEvents!!.single()
        // Without a Particle login, loginType is other and the devicesId is MetaMask's account,
        // the first account any adapter reports.
        assertTrue(event, event.startsWith("AnalyticsBody(loginType=other, chainId=1, devicesId=${owned.publicAddress}"))
        assertEquals(dApp, WalletConnectAdapterManager.dAppMetadata)
    }

    @Test
    fun adaptersByEveryChainTypeAndByAddress() {
        val adapters = ParticleConnect.getAdapters()
        assertEquals(metaMask, adapters[1])
        // Only the built-in adapter supports both chain types.
        assertEquals(listOf(adapters[0]), ParticleConnect.getAdapters(ChainType.EVM, ChainType.Solana))
        // A lowercased lookup still finds MetaMask's mixed-case account.
        assertEquals(listOf(metaMask), ParticleConnect.getAdapterByAddress(owned.publicAddress.lowercase()))
        assertEquals(AdapterAccount(metaMask, listOf(owned)), ParticleConnect.getAccounts()[1])
    }

    @Test
    fun setChainIsFollowedAndARepeatInitIsIgnored() {
        val solana = ChainInfo(101, "SOLANA")
        ParticleConnect.setChain(solana)
        // A repeat init with Ethereum must not undo the Solana chain set just before it.
        ParticleConnect.init(RuntimeEnvironment.getApplication(), Env.DEV, ethereum, dApp)
        assertEquals(101L to ChainType.Solana, ParticleConnect.chainId to ParticleConnect.chainType)
        assertEquals(solana, ParticleNetwork.chainInfo)
        // Restored for the other tests.
        ParticleConnect.setChain(ethereum)
    }

    @Test
    fun walletConnectV2ChainsAreKept() {
        // ConnectManager keeps the list exactly as given.
        ParticleConnect.setWalletConnectV2SupportChainInfos(listOf(ethereum))
        assertEquals(listOf(ethereum), ConnectManager.walletConnectV2ChainInfos)
    }
}
