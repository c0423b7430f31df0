/*
 * Polls the local queue every two seconds while the device is paired on the queue_call screen. It
 * merges fresh data into the current payload, then publishes and saves it.
 */
package br.com.velvovex.player

import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun queueCallLoop(
    activity: MainActivity,
    localQueueClient: LocalQueueClient,
    screenTypeState: MutableState<String>,
    pairedState: MutableState<Boolean>,
    queueCallPayloadState: MutableState<QueueCallPayload?>
) {
    while (true) {
        try {
            val cachedScreenType = activity.deviceManager.getScreenType().orEmpty()
            // A blank in-memory screen type falls back to the one cached by the device manager.
            val screenType = screenTypeState.value.ifBlank { cachedScreenType }
            if (pairedState.value && screenType == "queue_call") {
                val currentPayload = queueCallPayloadState.value
                val refreshedPayload = localQueueClient.fetchMergedPayload(currentPayload)
                // A null result leaves the shown and saved payload unchanged.
                if (refreshedPayload != null) {
                    queueCallPayloadState.value = refreshedPayload
                    activity.deviceManager.saveQueueCallPayload(refreshedPayload)
                    Log.d("MainActivity", "Chamador atualizado pela fila local.")
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, and the loop still waits and polls again.
            Log.w("MainActivity", "Falha no ciclo da fila local.", e)
        }
        delay(2_000)
    }
}
