/*
 * Holds one resource's fields, all nullable; size, download flag, local path and duration default
 * to null when omitted.
 */
package br.com.velvovex.player

data class PlayerResource(
    val id: String?,
    val title: String?,
    val type: String?,
    val media_type: String?,
    val url: String?,
    val file_url: String?,
    val hash: String?,
    val size_bytes: Long? = null,
    val download_required: Boolean? = null,
    val local_path: String? = null,
    val duration_seconds: Int? = null
)
