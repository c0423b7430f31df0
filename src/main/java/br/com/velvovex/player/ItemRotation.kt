/*
 * Advances a playback queue by at most one item per call: for media items it records a play log in
 * the background, then waits for the item's duration and moves the shared index to the next item,
 * wrapping around.
 */
package br.com.velvovex.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun itemRotationStep(
    activity: MainActivity,
    coroutineScope: CoroutineScope,
    executionQueue: SnapshotStateList<UnifiedItem>,
    screenType: MutableState<String>,
    currentIndex: MutableIntState
) {
    // Returns at once, with no wait, for these four screen types or for an empty queue.
    if (screenType.value != "informative_board" &&
        screenType.value != "digital_menu" &&
        screenType.value != "promotions" &&
        screenType.value != "queue_call" &&
        executionQueue.isNotEmpty()
    ) {
        val item = executionQueue.getOrNull(currentIndex.intValue)
        if (item is UnifiedItem.Media) {
            val media = item.item
            // Logging runs in its own coroutine, so a slow or failing request never delays the
            // wait below.
            coroutineScope.launch {
                try {
                    val pairingCode = activity.deviceManager.getPairingCode()
                    if (!pairingCode.isNullOrBlank() && media.media_id != null) {
                        val log = PlayLogRequest(
                            media_id = media.media_id,
                            playlist_id = media.playlist_id,
                            duration_viewed = media.duration_seconds ?: 5
                        )
                        RetrofitClient.api.recordPlayLog(pairingCode, log)
                    }
                } catch (e: Exception) {
                    // Play log failures must not interrupt playback
                }
            }
        }
        val itemSeconds = when (item) {
            is UnifiedItem.Media -> item.item.duration_seconds ?: 5
            is UnifiedItem.PlaylistModule -> item.item.duration_seconds ?: 10
            is UnifiedItem.Module -> item.queueItem.duration_seconds ?: 10
            null -> 5
        }
        // Durations under 3 seconds are raised to 3; for example, duration_seconds 1 waits 3000 ms
        // and 8 waits 8000 ms.
        delay(itemSeconds.coerceAtLeast(3) * 1000L)
        // Wraps to the start: with 4 items, index 3 becomes 0.
        val nextIndex = (currentIndex.intValue + 1) % executionQueue.size
        currentIndex.intValue = nextIndex
    }
}
