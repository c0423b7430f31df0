/*
 * Sets the shared clock state to the current time every second until the coroutine is cancelled.
 */
package br.com.velvovex.player

import androidx.compose.runtime.MutableState
import java.util.Date
import kotlinx.coroutines.delay

suspend fun receptionClockLoop(receptionClockNow: MutableState<Date?>) {
    while (true) {
        receptionClockNow.value = Date()
        delay(1_000)
    }
}
