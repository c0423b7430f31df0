/*
 * Checks first start on an unpaired device: the player registers with the panel, shows the pairing
 * code it gets back, and stores that code in DeviceManager.
 */
package br.com.velvovex.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : PlayerTestBase() {

    @Test
    fun startRegistersThePlayerAndShowsItsCodeAndStatus() {
        answer("POST /players/register", """{"ok":true,"paired":false,"pairing_code":"ABC123","player":null}""")
        val activity = launch()
        // The code shows only after the looper has run the register answer, which waitUntil
        // drives.
        waitUntil { "ABC123" in texts(activity) }
        assertEquals("POST /players/register", paths().first())
        assertTrue(texts(activity).contains("Registrando player na API..."))
        assertEquals("ABC123", deviceManager.getPairingCode())
    }
}
