/*
 * Checks that each screen type renders the right values, reading what is shown from the Compose
 * semantics tree. Most tests use show, which pairs the panel, launches, and waits for one expected
 * text before taking a snapshot. The timed tests drive the clock themselves to see queue items or
 * slides change.
 */
package br.com.velvovex.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each screen, picked by the screen type of a sync answer, shows values of its payload. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest : PlayerTestBase() {

    /**
     * A second read is taken after the wait, and its order is the semantics tree order that the
     * ordering assertions rely on.
     */
    private fun show(sync: String, expected: String): List<String> {
        pairedPanel(sync)
        val activity = launch()
        waitUntil { expected in texts(activity) }
        return texts(activity)
    }

    @Test
    fun aPairedScreenWithoutItsPayloadKeepsThePairingScreen() {
        // The screen type asks for digital_menu but the payload is null, so the pairing screen
        // with the code C1 is expected to stay.
        val shown = show(""""digital_menu":null,${screen("digital_menu")}""", "Pareado. Aguardando programação do painel...")
        assertTrue("C1" in shown)
    }

    @Test
    fun queuePlaybackShowsEachItemForItsDurationAndWraps() {
        pairedPanel(
            """${screen("media")},"playlists":[{"id":"pl","name":"P","order":1,"items":[
              {"id":"2","playlist_id":"pl","item_type":"module","module_key":"k","title":"T","duration_seconds":1,
               "module_content":{"ok":true,"title":"Segundo","content":"texto"}}]}],
              "queue":[{"type":"module","module_key":"k","title":"Primeiro","duration_seconds":6},{"type":"playlist","playlist_id":"pl"}]"""
        )
        val activity = launch()
        waitUntil { "Primeiro" in texts(activity) }
        // Primeiro lasts 6 seconds: it still shows after 5 and is replaced by the playlist item
        // Segundo at 6. That item lasts 1 second, so within 3 more seconds the queue wraps back to
        // Primeiro.
        advance(5)
        assertTrue("Primeiro" in texts(activity))
        advance(1)
        waitUntil { "Segundo" in texts(activity) }
        advance(3)
        waitUntil { "Primeiro" in texts(activity) }
    }

    @Test
    fun receptionShowsCompanyWeatherSidebarModuleAndActiveFooterMessages() {
        // News is fetched from its own route; finance has no answer and gets 500.
        answer("GET /modules/content/news", """{"ok":true,"title":"Notícias","content":"Vacinação segunda"}""")
        val shown = show(
            """"screen":{"id":"s1","name":"R","type":"reception","orientation":"landscape","resolution":null,
              "show_weather":true,"weather":{"title":"São Paulo","content":"24°C"},
              "corporate_footer_enabled":true,"corporate_footer_title":"Avisos",
              "corporate_footer_messages":[{"message":"Bem-vindos","active":true},{"message":"Oculta","active":false}]},
              "company":{"name":"Razão","trade_name":"Clínica"},"modules":[{"key":"news","name":"N"},{"key":"finance","name":"F"}]""",
            "Vacinação segunda"
        )
        assertTrue(shown.containsAll(listOf("Clínica", "São Paulo", "24°C", "Avisos", "Notícias")))
        // A footer message may be part of a longer text, so these checks match substrings; the
        // inactive message must not appear in any text.
        assertTrue(shown.any { "Bem-vindos" in it } && shown.none { "Oculta" in it })
    }

    @Test
    fun muralShowsEmployeeNoticesInOrderEventsAndFooter() {
        val shown = show(
            """${screen("informative_board")},"mural":{"employee":{"name":"Ana","role":"Enfermeira"},
              "notices":[{"title":"Segundo aviso","display_order":2},{"title":"Primeiro aviso","display_order":1}],
              "events":[{"title":"Treino","location":"Auditório"}],"social":{"instagram_handle":"@clinica"},
              "footer":{"message":"Bom trabalho"}}""",
            "Bom trabalho"
        )
        assertTrue(shown.containsAll(listOf("Ana", "Enfermeira", "Treino", "Auditório", "@clinica")))
        // Notices follow display_order, not the order in the payload.
        assertTrue(shown.indexOf("Primeiro aviso") < shown.indexOf("Segundo aviso"))
    }

    @Test
    fun digitalMenuShowsActiveCategoriesWithTheirActiveProducts() {
        val shown = show(
            """${screen("digital_menu")},"digital_menu":{"categories":[
              {"id":"c2","name":"Bebidas","display_order":2},{"id":"c1","name":"Lanches","display_order":1},{"id":"c3","name":"Oculta","active":false}],
              "products":[{"id":"p1","category_id":"c1","name":"X-Salada","price":"R$ 24,90","badge":"Novo"},
              {"id":"p2","category_id":"c2","name":"Suco","price":"R$ 9,00"},{"id":"p3","category_id":"c2","name":"Esgotado","active":false}]}""",
            "R$ 24,90"
        )
        // An exact list: the inactive category c3 and the inactive product p3 are gone, and
        // categories sort by display_order. Each product follows its category as name, badge and
        // price.
        assertEquals(listOf("Lanches", "X-Salada", "Novo", "R$ 24,90", "Bebidas", "Suco", "R$ 9,00"), shown)
    }

    @Test
    fun promotionsShowTheCampaignAndEachSlideForItsDuration() {
        pairedPanel(
            """${screen("promotions")},"promotions":{"campaign":{"title":"Ofertas","subtitle":"Até domingo"},
              "slides":[{"title":"Hortifruti","duration_seconds":2,"items":[{"title":"Banana","price":"R$ 5,99","old_price":"R$ 7,49"}]},
              {"title":"Padaria","items":[{"title":"Pão","price":"R$ 14,90"}]}]}"""
        )
        val activity = launch()
        waitUntil { "Banana" in texts(activity) }
        assertTrue(texts(activity).containsAll(listOf("Ofertas", "Até domingo", "Hortifruti", "R$ 5,99", "R$ 7,49")))
        // The first slide lasts 2 seconds; the second has no duration and only has to appear in
        // place of Banana.
        waitUntil { "Padaria" in texts(activity) }
        assertTrue("R$ 14,90" in texts(activity) && "Banana" !in texts(activity))
    }

    @Test
    fun queueCallShowsTheCurrentCallHistoryAndFooter() {
        val shown = show(
            """${screen("queue_call")},"queue_call":{"settings":{"title":"Senhas","history_limit":1,"history_title":"Últimas"},
              "current_call":{"code":"A002","destination":{"primary":"Guichê 2"},"category":{"name":"Geral"},"instruction_text":"Dirija-se"},
              "history":[{"code":"A002","destination_primary":"Guichê 2"},{"code":"A001","destination_primary":"Guichê 1"}],
              "footer":{"message":"Documentos em mãos"}}""",
            "A002"
        )
        // history_limit 1 keeps a single history row, shown as code and destination joined by two
        // spaces, so A001 must appear in no text.
        assertTrue(shown.containsAll(listOf("Senhas", "Guichê 2", "Geral", "Dirija-se", "Últimas", "A002  Guichê 2", "Documentos em mãos")))
        assertFalse(shown.any { "A001" in it })
    }

    @Test
    fun queueCallWithoutACallShowsTheWaitingMessage() {
        // With no current_call, the waiting message from settings is expected instead.
        show(""""screen":{"id":"s1","name":"Q","type":"queue_call","orientation":"landscape","resolution":null},
            "queue_call":{"settings":{"waiting_message":"Aguarde"},"state":{"last_action":"waiting"}}""", "Aguarde")
    }
}
