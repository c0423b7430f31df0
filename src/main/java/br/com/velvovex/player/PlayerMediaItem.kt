/*
 * Describes one playlist entry: its order, duration and display settings, the media file it plays,
 * optional module details and content, and optional date, time and weekday limits.
 */
package br.com.velvovex.player

/**
 * The first eleven fields have no defaults; item_type becomes "media" only when omitted, since an
 * explicit null is still accepted, and every later field defaults to null.
 */
data class PlayerMediaItem(
    val id: String?,
    val playlist_id: String?,
    val media_id: String?,
    val display_order: Int?,
    val duration_seconds: Int?,
    val transition: String?,
    val content_position: String?,
    val object_fit: String?,
    val title: String?,
    val file_url: String?,
    val media_type: String?,
    val item_type: String? = "media",
    val module_key: String? = null,
    val module_name: String? = null,
    val module_category: String? = null,
    val module_endpoint: String? = null,
    val module_content: ModuleContentResponse? = null,
    val start_date: String? = null,
    val end_date: String? = null,
    val start_time: String? = null,
    val end_time: String? = null,
    val days_of_week: String? = null,
)
