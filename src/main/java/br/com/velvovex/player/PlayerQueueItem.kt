/*
 * Describes one queue entry where only type is non-null; playlist and module fields default to
 * null, while title, duration and order must always be passed.
 */
package br.com.velvovex.player

data class PlayerQueueItem(
    val type: String,
    val playlist_id: String? = null,
    val playlist_name: String? = null,
    val module_key: String? = null,
    val module_name: String? = null,
    val module_category: String? = null,
    val module_endpoint: String? = null,
    val title: String?,
    val duration_seconds: Int?,
    val order: Int?
)
