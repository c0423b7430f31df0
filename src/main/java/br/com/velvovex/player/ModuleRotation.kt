/*
 * Cycles through player modules every 15 seconds, and after each full pass swaps the first
 * horoscope module for the next sign module. Both indices are Compose state shared with the
 * caller.
 */
package br.com.velvovex.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.delay

private const val MODULE_ROTATION_INTERVAL_MS = 15_000L

suspend fun moduleRotationLoop(
    playerModules: SnapshotStateList<PlayerModule>,
    horoscopeSignModules: SnapshotStateList<PlayerModule>,
    currentModuleIndex: MutableIntState,
    currentHoroscopeSignIndex: MutableIntState
) {
    // An index past the end is reset to 0 before any waiting.
    if (
        playerModules.isNotEmpty() &&
        currentModuleIndex.intValue >= playerModules.size
    ) {
        currentModuleIndex.intValue = 0
    }
    // With zero or one module there is nothing to rotate, so it returns instead of looping
    // forever.
    if (playerModules.size <= 1) return

    delay(MODULE_ROTATION_INTERVAL_MS)
    while (true) {
        if (playerModules.isNotEmpty()) {
            val previousModuleIndex =
                currentModuleIndex.intValue
            currentModuleIndex.intValue =
                (currentModuleIndex.intValue + 1) % playerModules.size

            // A pass ends when the index wraps from the last position to 0; for example, with 3
            // modules, 2 becomes 0.
            val cycleCompleted =
                previousModuleIndex == playerModules.lastIndex &&
                    currentModuleIndex.intValue == 0
            if (cycleCompleted && horoscopeSignModules.isNotEmpty()) {
                currentHoroscopeSignIndex.intValue =
                    (currentHoroscopeSignIndex.intValue + 1) %
                        horoscopeSignModules.size
                val horoscopeIndex = playerModules.indexOfFirst {
                    // Only the first module whose key starts with horoscope- is replaced, and a
                    // null key never matches.
                    it.key?.startsWith("horoscope-") == true
                }
                if (horoscopeIndex >= 0) {
                    playerModules[horoscopeIndex] = horoscopeSignModules[
                        currentHoroscopeSignIndex.intValue
                    ]
                }
            }
        }
        delay(MODULE_ROTATION_INTERVAL_MS)
    }
}
