package br.com.velvovex.player

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.cancel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The panel API as a MockWebServer on the port that the surefire setting points RetrofitClient at. */
abstract class PlayerTestBase {
    val server = MockWebServer()
    val routes = mutableMapOf<String, MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    @Before
    fun startPanel() {
        DeviceManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val key = "${request.method} ${request.requestUrl!!.encodedPath}"
                return routes[key] ?: MockResponse().setResponseCode(500)
            }
        }
        server.start(18765)
    }

    @After
    fun stopPanel() {
        // The activity's loops end here, so none of them goes on into the next test. Compose's main
        // dispatcher is static: a dispatch it still waits for when Robolectric clears the looper would
        // leave it, and every later recomposition and snapshotFlow in this JVM, silent.
        activities.forEach { it.lifecycleScope.cancel() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        server.shutdown()
    }

    fun answer(route: String, json: String, code: Int = 200) {
        routes[route] = MockResponse().setResponseCode(code).setBody(json)
    }

    fun paths() = requests.map { "${it.method} ${it.requestUrl!!.encodedPath}" }

    fun media(name: String) {
        routes["GET /media/$name"] = MockResponse().setBody(Buffer().write(File("stubs/panel/media/slide-blue.png").readBytes()))
    }

    fun url(path: String) = server.url(path).toString()

    /** A player paired as C1 whose every sync answers [sync] (the fields after ok, paired and player). */
    fun pairedPanel(sync: String) {
        deviceManager.savePairingData("C1", null)
        answer("GET /players/C1/status", """{"ok":true,"paired":true,"player":null}""")
        answer("POST /players/C1/heartbeat", """{"ok":true,"paired":true,"player":null}""")
        answer("GET /players/C1/sync", """{"ok":true,"paired":true,"player":null,"message":null,$sync}""")
    }

    fun screen(type: String) = """"screen":{"id":"s1","name":"Tela","type":"$type","orientation":"landscape","resolution":null}"""

    val deviceManager get() = DeviceManager.getInstance(ApplicationProvider.getApplicationContext())

    private val activities = mutableListOf<MainActivity>()

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activities.add(it) }

    /** Runs the main looper (advancing its clock a little each turn) until [done] or the time is up. */
    fun waitUntil(seconds: Long = 10, stepMillis: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in $seconds s; requests: ${paths()}")
    }

    fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Every text the Compose content shows. */
    fun texts(activity: Activity): List<String> {
        val found = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { found.add(it.text) }
            node.children.forEach { walk(it) }
        }
        fun roots(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        roots(activity.window.decorView).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return found
    }
}
