/*
 * Registration reply; pairing_code and player are nullable, so callers must check both.
 */
package br.com.velvovex.player

data class RegisterResponse(
    val ok: Boolean,
    val paired: Boolean,
    val pairing_code: String?,
    val player: Player?
)
