/*
 * Describes one playback record; the timestamp defaults to construction time in epoch
 * milliseconds.
 */
package br.com.velvovex.player

data class PlayLogRequest(
    val media_id: String,
    val playlist_id: String?,
    val timestamp: Long = System.currentTimeMillis(),
    val duration_viewed: Int
)
