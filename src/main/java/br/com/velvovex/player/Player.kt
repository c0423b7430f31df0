/*
 * Holds a player's identity, pairing state, status and screen; every field is nullable but has no
 * default, so each must be passed.
 */
package br.com.velvovex.player

data class Player(
    val id: String?,
    val name: String?,
    val pairing_code: String?,
    val pairing_status: String?,
    val status: String?,
    val computed_status: String?,
    val screen_id: String?,
    val screen_name: String?
)
