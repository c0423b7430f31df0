/*
 * Covers panel commands that act on the device: a screenshot upload, and the app update. The
 * update must go ahead only when a command and an available update arrive together and the APK
 * belongs to this package. Native graphics mode gives the captured screen real pixels, and the
 * queue_call solid background supplies a known colour to look for.
 */
package br.com.velvovex.player

import android.content.Intent
import android.graphics.BitmapFactory
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotUpdateTest : PlayerTestBase() {
    @get:Rule
    val folder = TemporaryFolder()

    private val queueCall = """${screen("queue_call")},"queue_call":{"settings":{"background_color":"#0D47A1","waiting_message":"Aguarde"}}"""

    /**
     * Builds a sync body with the queue_call screen, an optional update_now command in the
     * manifest, and an update whose apk_url points at the mock server.
     */
    private fun update(command: Boolean, available: Boolean) =
        """$queueCall,"manifest":{"version":1,"generated_at":null,"payload_hash":null,
        "commands":[${if (command) """{"type":"update_now","priority":"high"}""" else ""}]},
        "update":{"available":$available,"latest_version":"1.0.159","apk_url":"${url("/apk/app.apk")}"}"""

    @Test
    fun aRequestedScreenshotIsUploadedAsAPngOfTheScreen() {
        pairedPanel(queueCall)
        answer("POST /players/C1/screenshot", "{}")
        val activity = launch()
        waitUntil { "Aguarde" in texts(activity) }
        // With request_screenshot set, the sync after the next 15 seconds asks for the capture.
        pairedPanel(""""request_screenshot":true,$queueCall""")
        advance(15)
        waitUntil { "POST /players/C1/screenshot" in paths() }
        val body = requests.first { it.requestUrl!!.encodedPath == "/players/C1/screenshot" }.body.readByteArray()
        val head = String(body, Charsets.ISO_8859_1)
        assertTrue(head.contains("filename=\"screenshot.png\"") && head.contains("Content-Type: image/png"))
        // ISO-8859-1 maps each byte to one char, so the index of the PNG signature is also its
        // byte offset in the multipart body.
        val start = head.indexOf("\u0089PNG")
        val png = BitmapFactory.decodeByteArray(body, start, body.size - start)
        // A pixel at the left edge, halfway down, must be the background #0D47A1 at full alpha.
        assertEquals(0xFF0D47A1.toInt(), png.getPixel(2, png.height / 2))
    }

    @Test
    fun updateNeedsBothTheCommandAndAnAvailableUpdate() {
        pairedPanel(update(command = true, available = false))
        launch()
        waitUntil { "GET /players/C1/sync" in paths() }
        // The command and the availability arrive in separate syncs. After at least three syncs
        // and one more second, the APK has still never been requested.
        pairedPanel(update(command = false, available = true))
        advance(15)
        waitUntil { paths().count { it == "GET /players/C1/sync" } >= 3 }
        advance(1)
        assertFalse("GET /apk/app.apk" in paths())
    }

    @Test
    fun anApkOfThisAppEndsInTheInstallerWithAContentUri() {
        // The build's resources.ap_ is served as the download and is expected to be accepted as an
        // APK of this app.
        routes["GET /apk/app.apk"] = MockResponse().setBody(Buffer().write(File("target/resources.ap_").readBytes()))
        pairedPanel(update(command = true, available = true))
        val activity = launch()
        var installer: Intent? = null
        waitUntil { shadowOf(activity).nextStartedActivity?.also { installer = it } != null }
        assertEquals(Intent.ACTION_VIEW, installer!!.action)
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        assertEquals("content://br.com.velvovex.player.fileprovider/updates/velvovex-player-update.apk", installer!!.data.toString())
        assertTrue(installer!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun anApkOfAnotherPackageIsRefusedAndDeleted() {
        val manifest = folder.newFile("AndroidManifest.xml")
        manifest.writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.example.other"/>""")
        val apk = File(folder.root, "other.apk")
        // Builds a minimal APK for com.example.other with aapt, which must be installed along with
        // the framework resources at that path.
        val aapt = ProcessBuilder(
            "aapt", "package", "-f", "-M", manifest.path, "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path
        ).inheritIO().start()
        assertEquals(0, aapt.waitFor())
        routes["GET /apk/app.apk"] = MockResponse().setBody(Buffer().write(apk.readBytes()))
        pairedPanel(update(command = true, available = true))
        val activity = launch()
        waitUntil { ShadowToast.getTextOfLatestToast() == "VelvoVex: erro: APK inválido" }
        assertFalse(File(activity.filesDir, "updates/velvovex-player-update.apk").exists())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
