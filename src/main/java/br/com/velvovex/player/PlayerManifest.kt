/*
 * Holds a player manifest as a plain value: version, generation time and payload hash, plus
 * optional resource, download, playback, queue, command, cache and metadata sections.
 */
package br.com.velvovex.player

/**
 * Only the first three fields lack defaults, so every caller must pass them, even as null.
 */
data class PlayerManifest(
    val version: Int?,
    val generated_at: String?,
    val payload_hash: String?,
    val resources: List<PlayerResource>? = null,
    val downloads: List<PlayerResource>? = null,
    val download_summary: DownloadSummary? = null,
    val playback: List<PlayerPlaybackItem>? = null,
    val queue: List<PlayerQueueItem>? = null,
    val commands: List<PlayerCommand>? = null,
    val client_cache: ClientCacheInfo? = null,
    val metadata: ManifestMetadata? = null,
)
