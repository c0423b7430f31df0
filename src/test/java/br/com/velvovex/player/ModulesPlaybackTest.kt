/*
 * Drives MainActivity against the mocked panel to check three things: which modules a reception
 * screen keeps and how it rotates them, the play log posted for media, and that a sync switching
 * screens mid-item causes no crash. Each test answers its routes first, then launches. It then
 * moves the main looper clock with waitUntil and advance until it reaches the state it asserts.
 */
package br.com.velvovex.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModulesPlaybackTest : PlayerTestBase() {

    @Test
    fun receptionGetsOneModulePerHoroscopeSignDropsUnavailableContentAndRotates() {
        // Each horoscope sign is fetched under its own module key. Only aries and leo are
        // answered; every other sign gets the base's 500.
        answer("GET /modules/content/horoscope-aries", """{"ok":true,"title":"Áries","content":"Dia bom"}""")
        answer("GET /modules/content/horoscope-leo", """{"ok":true,"title":"Leão","content":"Brilhe"}""")
        answer("GET /modules/content/news", """{"ok":true,"title":"Notícias","content":"Vacinação"}""")
        // This request succeeds, but its content is the unavailable text, so weather is expected
        // to be left out of playerModules.
        answer("GET /modules/content/weather", """{"ok":true,"title":"Tempo","content":"Conteúdo temporariamente indisponível"}""")
        pairedPanel("""${screen("reception")},"modules":[{"key":"horoscope","name":"H"},{"key":"news","name":"N"},{"key":"weather","name":"W"}]""")
        val activity = launch()
        waitUntil { activity.playerModules.isNotEmpty() }
        // Only the first sign stands for horoscope in the main rotation; the full list of signs is
        // kept apart.
        assertEquals(listOf("horoscope-aries", "news"), activity.playerModules.map { it.key })
        assertEquals(listOf("horoscope-aries", "horoscope-leo"), activity.horoscopeSignModules.map { it.key })

        // At 16 seconds the main rotation has moved to news while the sign index stays at 0.
        // Fifteen seconds later it wraps to 0 and the sign index moves to 1, so leo replaces aries
        // at slot 0.
        advance(1)
        advance(15)
        assertEquals(1, activity.currentModuleIndex.intValue)
        assertEquals(0, activity.currentHoroscopeSignIndex.intValue)
        advance(15)
        assertEquals(0, activity.currentModuleIndex.intValue)
        assertEquals(1, activity.currentHoroscopeSignIndex.intValue)
        assertEquals("horoscope-leo", activity.playerModules[0].key)
    }

    @Test
    fun playingMediaPostsAPlayLogWithTheDurationShown() {
        media("a.png")
        pairedPanel(
            """${screen("media")},"playlists":[{"id":"pl","name":"P","order":1,"items":[
              {"id":"1","playlist_id":"pl","media_id":"m1","duration_seconds":7,"title":"A","file_url":"${url("/media/a.png")}","media_type":"image"}]}]"""
        )
        answer("POST /players/C1/logs", "{}")
        val activity = launch()
        waitUntil { "POST /players/C1/logs" in paths() }
        // duration_viewed is expected to equal the item's duration_seconds of 7.
        val log = requests.first { it.requestUrl!!.encodedPath == "/players/C1/logs" }.body.readUtf8()
        assertTrue(log, log.contains("\"media_id\":\"m1\"") && log.contains("\"playlist_id\":\"pl\"") && log.contains("\"duration_viewed\":7"))
        assertEquals(0, activity.currentIndex.intValue)
    }

    @Test
    fun aSyncThatSwitchesAPlayingScreenToTheMuralLetsTheWaitingItemEndWithoutACrash() {
        // Exceptions on the main thread are collected instead of ending the run, so the assertion
        // below can list them; the old handler is restored in finally.
        val crashes = mutableListOf<Throwable>()
        val mainThread = Thread.currentThread()
        val handler = mainThread.uncaughtExceptionHandler
        mainThread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            media("a.png")
            pairedPanel(
                """${screen("media")},"playlists":[{"id":"pl","name":"P","order":1,"items":[
                  {"id":"1","playlist_id":"pl","duration_seconds":30,"title":"A","file_url":"${url("/media/a.png")}","media_type":"image"}]}]"""
            )
            val activity = launch()
            waitUntil { activity.executionQueue.isNotEmpty() }
            answer("GET /players/C1/sync", """{"ok":true,"paired":true,"player":null,${screen("informative_board")},"mural":{"footer":{"message":"Bom trabalho"}}}""")
            waitUntil(stepMillis = 500) { activity.executionQueue.isEmpty() }
            advance(20)
            assertEquals(emptyList<Throwable>(), crashes)
            waitUntil { "Bom trabalho" in texts(activity) }
        } finally {
            mainThread.uncaughtExceptionHandler = handler
        }
    }
}
