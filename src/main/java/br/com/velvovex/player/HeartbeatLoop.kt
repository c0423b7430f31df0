/*
 * Runs until cancelled, sending the device's screen metrics under the current pairing code every
 * 30 seconds. It saves the returned player data through the activity's device manager and sets the
 * paired flag once the server reports pairing. Failures are logged and the loop continues; it
 * never sets paired back to false.
 */
package br.com.velvovex.player

import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun heartbeatLoop(
    activity: MainActivity,
    pairingCode: MutableState<String>,
    paired: MutableState<Boolean>
) {
    while (true) {
        try {
            // Metrics are read fresh on each pass, so a rotation or size change shows up in the
            // next heartbeat.
            val metrics = activity.resources.displayMetrics
            val config = activity.resources.configuration
            val response = RetrofitClient.api.sendHeartbeat(
                pairingCode.value,
                // Only the screen fields are sent; the rest keep their defaults.
                HeartbeatRequest(
                    screen_width_px = metrics.widthPixels,
                    screen_height_px = metrics.heightPixels,
                    screen_width_dp = config.screenWidthDp,
                    screen_height_dp = config.screenHeightDp,
                    density = metrics.density,
                    density_dpi = metrics.densityDpi,
                    font_scale = config.fontScale
                )
            )
            // This runs after every successful response, even while the server still reports the
            // device unpaired.
            activity.deviceManager.savePairingData(pairingCode.value, response.player)
            if (response.paired) {
                paired.value = true
            }
        } catch (error: Exception) {
            Log.e(
                "MainActivity",
                "Falha no heartbeat do player ${pairingCode.value}: ${error.javaClass.simpleName}: ${error.message}",
                error
            )
        }
        // The delay is outside the try, so a failed beat is retried after the same 30 seconds.
        delay(30_000)
    }
}
