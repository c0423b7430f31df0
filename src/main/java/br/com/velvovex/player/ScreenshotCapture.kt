package br.com.velvovex.player

import androidx.compose.runtime.MutableState

suspend fun sendScreenshot(activity: MainActivity, pairingCode: MutableState<String>) {
    // Reads the pairing code once at call time; it may be blank.
    activity.captureAndUploadScreenshot(pairingCode.value)
}
