/*
 * Holds download counts and sizes; every field is nullable and defaults to null when not supplied.
 */
package br.com.velvovex.player

data class DownloadSummary(
    val resources_total: Int? = null,
    val downloads_total: Int? = null,
    val cached_total: Int? = null,
    val download_bytes: Long? = null,
    val download_mb: Double? = null
)
