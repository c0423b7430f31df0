/*
 * Names and orders a list of PlayerMediaItem entries; the list itself may be null.
 */
package br.com.velvovex.player

data class PlayerPlaylist(
    val id: String?,
    val name: String?,
    val order: Int?,
    val items: List<PlayerMediaItem>?
)
