/*
 * Describes one playable item; local_path, duration_seconds and display_order default to null, and
 * display_order here is a Double.
 */
package br.com.velvovex.player

data class PlayerPlaybackItem(
    val id: String?,
    val resource_id: String?,
    val title: String?,
    val type: String?,
    val media_type: String?,
    val url: String?,
    val file_url: String?,
    val local_path: String? = null,
    val duration_seconds: Int? = null,
    val display_order: Double? = null
)
