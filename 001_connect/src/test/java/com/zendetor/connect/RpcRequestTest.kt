/*
 * Tests ParticleConnectAdapter.request against a MockWebServer that echoes each JSON-RPC call. Its
 * result string is the request path, method and params; when the method is "fail" it returns a
 * -32601 error object instead. setUp stores the server's URL in the connect.rpc.host property
 * before init, and the path in each echo shows which chain endpoint the adapter posted to. The
 * request helper pumps Robolectric's main looper until a callback fires, so tests can also check
 * which thread answered. handleRpcResponse is also tested directly with ready-made responses.
 */
package com.zendetor.connect

import android.os.Looper
import com.connect.common.IConnectAdapter
import com.connect.common.RequestCallback
import com.connect.common.model.ConnectError
import com.connect.common.model.DAppMetadata
import com.zendetor.base.Env
import com.zendetor.base.EthereumChain
import com.zendetor.base.EthereumChainId
import com.zendetor.base.SolanaChain
import com.zendetor.base.SolanaChainId
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.p2p.solanaj.model.types.RpcResponse
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** ParticleConnectAdapter.request against a local JSON-RPC server that answers from what it receives. */
@RunWith(RobolectricTestRunner::class)
class RpcRequestTest {
    companion object {
        /**
         * Started once in the companion, so every test posts to the same server.
         */
        val server = MockWebServer().apply {
            setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val body = JSONObject(request.body.readUtf8())
                    // Copies the request id into the reply so it matches the call.
                    val answer = JSONObject().put("jsonrpc", "2.0").put("id", body.get("id"))
                    if (body.getString("method") == "fail") {
                        answer.put("error", JSONObject().put("code", -32601).put("message", "no such method"))
                    } else {
                        // For absent params, opt gives null and the echo ends in "null"; an array
                        // prints as compact JSON, for example ["0xabc","latest"].
                        answer.put("result", "${request.path} ${body.getString("method")} ${body.opt("params")}")
                    }
                    return MockResponse().setBody(answer.toString())
                }
            })
            start()
        }
    }

    private val ethereum = EthereumChain(EthereumChainId.Mainnet)

    @Before
    fun setUp() {
        // The server URL ends in "/", and the expected results begin with /evm-chain/ or /solana/,
        // so the adapter's chain path is appended to this host.
        System.setProperty("connect.rpc.host", server.url("/").toString())
        ParticleConnect.init(RuntimeEnvironment.getApplication(), Env.DEV, ethereum, DAppMetadata("Demo", "", ""))
    }

    /** Waits on the main looper for the one answer; returns it with the thread it came on. */
    private fun request(adapter: IConnectAdapter, method: String, params: List<Any?>?): Pair<Any?, Thread> {
        // Set by whichever callback runs, together with the thread it ran on.
        var answer: Pair<Any?, Thread>? = null
        adapter.request("", method, params, object : RequestCallback {
            override fun onResponse(data: Any?) { answer = data to Thread.currentThread() }
            override fun onError(error: ConnectError) { answer = error to Thread.currentThread() }
        })
        // Up to 200 rounds of idle plus a 25 ms sleep, about five seconds; idle() runs whatever
        // has been posted to the main looper, which is where the answer must arrive.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The non-local return leaves the helper as soon as an answer is in.
            answer?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun evmRequestPostsMethodAndParamsAndAnswersOnTheMainThread() {
        val (result, thread) = request(ParticleConnect.getAdapters()[0], "eth_getBalance", listOf("0xabc", "latest"))
        assertEquals("/evm-chain/ eth_getBalance [\"0xabc\",\"latest\"]", result)
        // The answer must come on the main looper's thread.
        assertEquals(Looper.getMainLooper().thread, thread)
    }

    @Test
    fun anAdapterBuiltOnSolanaPostsToTheSolanaPath() {
        ParticleConnect.setChain(SolanaChain(SolanaChainId.Mainnet))
        val adapter = ParticleConnectAdapter()
        // The adapter was built while Solana was current, and the test expects it to keep the
        // Solana path after the chain returns to Ethereum.
        ParticleConnect.setChain(ethereum)
        assertEquals("/solana/ getBalance [\"abc\"]", request(adapter, "getBalance", listOf("abc")).first)
    }

    @Test
    fun anErrorObjectReachesOnErrorWithItsCodeAndMessage() {
        val error = request(ParticleConnect.getAdapters()[0], "fail", null).first as ConnectError.Custom
        // Both the code and the message come from the server's error object.
        assertEquals(-32601 to "no such method", error.code to error.message)
    }

    @Test
    fun handleRpcResponseLetsAnErrorWin() {
        val answer = Answer()
        // The same Answer is reused: a response with an error gives the error, and one with a null
        // error gives the result.
        handleRpcResponse(RpcResponse("0x1", RpcResponse.Error(3, "reverted")), answer)
        assertEquals(3, (answer.value as ConnectError.Custom).code)
        handleRpcResponse(RpcResponse("0x1", null), answer)
        assertEquals("0x1", answer.value)
    }
}
