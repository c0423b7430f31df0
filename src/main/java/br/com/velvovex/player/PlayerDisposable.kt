/*
 * Releases the wrapped ExoPlayer when the Compose effect that returned this result is disposed.
 */
package br.com.velvovex.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposable(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
