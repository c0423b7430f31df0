package br.com.velvovex.player

import androidx.compose.runtime.MutableState

suspend fun screenshotCapture(activity: MainActivity, pairingCode: MutableState<String?>) {
    // Reads the pairing code once at call time; it may be null.
    activity.captureAndUploadScreenshot(pairingCode.value)
}
