/*
 * Carries a status result: ok and paired flags plus an optional Player.
 */
package br.com.velvovex.player

data class PlayerStatusResponse(
    val ok: Boolean,
    val paired: Boolean,
    val player: Player?
)
