/*
 * Tests the pairing life cycle against the mocked panel. It covers registration and status polling
 * until paired, then heartbeat and sync, and reconnecting from a stored code while the API is
 * down. It also covers sync payloads becoming the execution queue and media cache, and removal on
 * a 404. Routes are answered again mid-test to change what the next poll sees.
 */
package br.com.velvovex.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PairingSyncTest : PlayerTestBase() {

    /**
     * Reads a clone of the body of the latest request on a route, so the recorded buffer can still
     * be read by a later call.
     */
    private fun body(route: String) = requests.last { "${it.method} ${it.requestUrl!!.encodedPath}" == route }.body.clone().readUtf8()

    @Test
    fun statusTurnsTheRegisteredPlayerPairedThenHeartbeatSendsTheScreenMetrics() {
        answer("POST /players/register", """{"ok":true,"paired":false,"pairing_code":"P1","player":null}""")
        answer("GET /players/P1/status", """{"ok":true,"paired":false,"player":null}""")
        val activity = launch()
        waitUntil { "GET /players/P1/status" in paths() }
        assertFalse(activity.paired.value)

        // The new status answer makes the next poll paired; heartbeat and sync are answered too,
        // since otherwise they would get the base's 500.
        answer("GET /players/P1/status", """{"ok":true,"paired":true,"player":{"id":"id1","screen_name":"Recepção"}}""")
        answer("POST /players/P1/heartbeat", """{"ok":true,"paired":true,"player":null}""")
        // A screen without a name: the sync keeps the name that the status gave.
        answer("GET /players/P1/sync", """{"ok":true,"paired":true,"player":null,"message":null,"screen":{"id":"s1","type":"media"}}""")
        waitUntil { "POST /players/P1/heartbeat" in paths() && "GET /players/P1/sync" in paths() }
        assertTrue(activity.paired.value)
        assertEquals("Recepção", activity.screenName.value)
        val beat = body("POST /players/P1/heartbeat")
        assertTrue(beat, beat.contains("\"screen_width_px\":") && beat.contains("\"density_dpi\":"))
    }

    @Test
    fun aStoredCodeReconnectsAndCountsAsPairedWhenTheApiIsOffline() {
        // Only a code is saved and no route is answered, so every call gets 500. The player is
        // still expected to count as paired and never to register.
        deviceManager.savePairingData("C9", null)
        val activity = launch()
        waitUntil { "GET /players/C9/sync" in paths() }
        assertEquals("C9", activity.pairingCode.value)
        assertTrue(activity.paired.value)
        assertFalse("POST /players/register" in paths())
    }

    @Test
    fun syncBuildsTheQueueCachesRequiredDownloadsAndKeepsTheHashOnlyWhenAllSucceeded() {
        media("a.png")
        val download = """{"id":"%s","title":null,"type":"media","media_type":"image","url":"%s","file_url":null,"hash":"%s","download_required":true}"""
        pairedPanel(
            """${screen("media")},"payload_hash":"H1",
            "playlists":[{"id":"pl","name":"P","order":1,"items":[
              {"id":"1","playlist_id":"pl","media_id":"m1","duration_seconds":30,"title":"A","file_url":"${url("/media/a.png")}","media_type":"image"},
              {"id":"2","playlist_id":"pl","item_type":"module","module_key":"news","title":"Mod"},
              {"id":"3","playlist_id":"pl","item_type":"media","title":"no file"}]}],
            "queue":[{"type":"playlist","playlist_id":"pl"},{"type":"module","module_key":"news","title":"N"},{"type":"playlist","playlist_id":"gone"}],
            "manifest":{"version":1,"generated_at":null,"payload_hash":"H1","downloads":[
              ${download.format("m1", url("/media/a.png"), "h-a")},${download.format("m2", url("/media/b.png"), "h-b")}]}"""
        )
        val activity = launch()
        waitUntil { activity.executionQueue.size == 3 }
        assertTrue(activity.executionQueue[0] is UnifiedItem.Media)
        assertTrue(activity.executionQueue[1] is UnifiedItem.PlaylistModule)
        assertTrue(activity.executionQueue[2] is UnifiedItem.Module)
        // b.png has no route yet, so its download fails. Only h-a is recorded and the payload hash
        // stays unset.
        assertEquals(listOf("h-a"), deviceManager.getCachedResourceHashes())
        assertNull(deviceManager.getLastPayloadHash())
        assertTrue(activity.cacheManager.getLocalPath(url("/media/a.png")) != null)

        // Once b.png is served, a later sync downloads it and stores H1. The last sync request is
        // expected to have sent only h-a as cached_hashes.
        media("b.png")
        advance(15)
        waitUntil { deviceManager.getLastPayloadHash() == "H1" }
        assertEquals(listOf("h-a", "h-b"), deviceManager.getCachedResourceHashes())
        val second = requests.last { it.requestUrl!!.encodedPath == "/players/C1/sync" }.requestUrl!!
        assertEquals("h-a", second.queryParameter("cached_hashes"))
    }

    @Test
    fun a404FromSyncUnpairsAndRestartsTheActivity() {
        deviceManager.savePairingData("C1", null)
        answer("GET /players/C1/status", """{"ok":true,"paired":true,"player":null}""")
        // Status still answers paired; only the sync 404 is expected to clear the code and show
        // the restart message.
        answer("GET /players/C1/sync", """{"ok":false}""", 404)
        val activity = launch()
        waitUntil { !activity.paired.value && activity.pairingCode.value.isEmpty() }
        assertNull(deviceManager.getPairingCode())
        assertEquals("Player removido do painel. Reiniciando...", activity.message.value)
        // Three seconds later the activity finishes and starts a new MainActivity.
        advance(3)
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
