/*
 * Holds the screen, player and company identifiers, each possibly null.
 */
package br.com.velvovex.player

data class ManifestMetadata(
    val screen_id: String?,
    val player_id: String?,
    val company_id: String?
)
