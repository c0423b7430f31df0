package br.com.velvovex.player

import android.content.Context
import android.net.wifi.WifiManager
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import okhttp3.mockwebserver.MockWebServer

/** velvovex-local as a MockWebServer on 127.0.0.1:47831. */
@RunWith(RobolectricTestRunner::class)
class LocalQueueTest : PlayerTestBase() {
    /**
     * A new server is built in startLocal because a MockWebServer that has been shut down cannot
     * be started again; the rescan test calls startLocal a second time.
     */
    private var local = MockWebServer()
    /**
     * This is a var so a test can swap the reply before fetching, and the dispatcher reads it on
     * each request.
     */
    private var queue = MockResponse().setBody("""{"ok":true,"attendances":[]}""")
    private val status = """{"ok":true,"service":"velvovex-local","database_available":true}"""
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun startLocal() {
        local = MockWebServer()
        local.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
                if (request.requestUrl!!.encodedPath == "/local/status") MockResponse().setBody(status) else queue
        }
        // The port is fixed so a restarted server answers at the same address as before.
        local.start(InetAddress.getByName("127.0.0.1"), 47831)
        deviceManager.saveQueueCallContext(QueueCallPayload(QueueCallSettings(screen_id = "s1", company_id = "co", profile_key = "clinic")))
    }

    @After
    fun stopLocal() = local.shutdown()

    private fun attendance(id: String, status: String, at: String) =
        """{"id":"$id","code":"$id","status":"$status","destination_name":"Guichê $id","last_called_at":"$at"}"""

    /**
     * Each fetch builds a fresh client over the same DeviceManager, with an optional base payload
     * to merge into.
     */
    private fun fetch(base: QueueCallPayload? = null) = runBlocking { LocalQueueClient(context, deviceManager).fetchMergedPayload(base) }

    @Test
    fun queueCallScreenShowsTheNewestActiveCallWithTheHistoryNewestFirst() {
        deviceManager.saveLocalServiceHost("127.0.0.1")
        // The attendances arrive in mixed order. The test expects A4, the called one, to be the
        // current call rather than the later waiting A5, and the history to run by last_called_at
        // newest first without A5.
        queue = MockResponse().setBody(
            """{"ok":true,"attendances":[${attendance("A1", "completed", "08:01")},${attendance("A3", "in_service", "08:03")},
            ${attendance("A4", "called", "08:04")},${attendance("A2", "no_show", "08:02")},${attendance("A5", "waiting", "08:05")}]}"""
        )
        // The panel's settings carry the same screen_id, company_id and profile_key as the saved
        // context.
        pairedPanel("""${screen("queue_call")},"queue_call":{"settings":{"screen_id":"s1","company_id":"co","profile_key":"clinic","waiting_message":"Aguarde"}}""")
        val activity = launch()
        waitUntil { "A4" in texts(activity) }
        val payload = activity.queueCallPayload.value!!
        assertEquals("A4", payload.current_call?.code)
        assertEquals("Guichê A4", payload.state?.destination_primary)
        assertEquals(listOf("A4", "A3", "A2", "A1"), payload.history?.map { it.code })
        assertEquals("A4", deviceManager.getQueueCallPayload()?.current_call?.code)
    }

    @Test
    fun noActiveCallGivesTheWaitingState() {
        deviceManager.saveLocalServiceHost("127.0.0.1")
        queue = MockResponse().setBody("""{"ok":true,"attendances":[${attendance("A1", "completed", "08:01")}]}""")
        // The base holds a stale called code. With only completed attendances, the merge is
        // expected to reset the state to waiting and clear it.
        val merged = fetch(QueueCallPayload(state = QueueCallState(current_code = "OLD", last_action = "called")))!!
        assertEquals("waiting", merged.state?.last_action)
        assertNull(merged.state?.current_code)
        assertNull(merged.current_call)
    }

    @Test
    fun theCachedHostIsKeptWhileItAnswersAndRescannedWhenItStops() {
        deviceManager.saveLocalServiceHost("127.0.0.1")
        fetch()
        assertEquals("127.0.0.1", deviceManager.getLocalServiceHost())

        // Once the server is down, the fetch fails, and the stored host is expected to be cleared.
        local.shutdown()
        assertNull(fetch())
        assertNull(deviceManager.getLocalServiceHost())

        startLocal()
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.2"))
        shadowOf(context.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
        fetch()
        assertEquals("127.0.0.1", deviceManager.getLocalServiceHost())
    }

    @Test
    fun aFailedFetchClearsTheHostAndOkFalseKeepsIt() {
        deviceManager.saveLocalServiceHost("127.0.0.1")
        // A reply of ok false returns null but keeps the host; an HTTP 500 returns null and clears
        // it.
        queue = MockResponse().setBody("""{"ok":false,"error":"busy"}""")
        assertNull(fetch())
        assertEquals("127.0.0.1", deviceManager.getLocalServiceHost())

        queue = MockResponse().setResponseCode(500)
        assertNull(fetch())
        assertNull(deviceManager.getLocalServiceHost())
    }
}
