/*
 * Bundles one sync result: pairing flags, version and hash values, and nested player, screen,
 * playlist, module, content, update and feature payloads.
 */
package br.com.velvovex.player

/**
 * Only ok, paired, player, screen, playlists and message lack defaults and must be passed; the
 * last four still accept null, and request_screenshot defaults to false.
 */
data class SyncResponse(
    val ok: Boolean,
    val paired: Boolean,
    val api_version: String? = null,
    val sync_version: Int? = null,
    val changed: Boolean? = null,
    val payload_hash: String? = null,
    val client_payload_hash: String? = null,
    val server_time: String? = null,
    val player: Player?,
    val screen: ScreenInfo?,
    val company: CompanyInfo? = null,
    val playlists: List<PlayerPlaylist>?,
    val modules: List<PlayerModule>? = null,
    val queue: List<PlayerQueueItem>? = null,
    val mural: MuralPayload? = null,
    val digital_menu: DigitalMenuPayload? = null,
    val promotions: PromotionPayload? = null,
    val queue_call: QueueCallPayload? = null,
    val manifest: PlayerManifest? = null,
    val update: PlayerUpdateInfo? = null,
    val thin_player: ThinPlayerInfo? = null,
    val features: Map<String, Boolean>? = null,
    val message: String?,
    val request_screenshot: Boolean = false,
)
