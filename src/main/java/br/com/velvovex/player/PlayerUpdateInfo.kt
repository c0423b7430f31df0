/*
 * Describes update details; available and force default to false, every other field to null, so
 * each may be omitted.
 */
package br.com.velvovex.player

data class PlayerUpdateInfo(
    val available: Boolean? = false,
    val current_version: String? = null,
    val latest_version: String? = null,
    val latest_build: Int? = null,
    val apk_url: String? = null,
    val force: Boolean? = false,
    val published_at: String? = null,
    val release_notes: List<String>? = null
)
