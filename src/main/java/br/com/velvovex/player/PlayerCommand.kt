/*
 * Pairs a command type with its priority; both are nullable strings with no defaults.
 */
package br.com.velvovex.player

data class PlayerCommand(
    val type: String?,
    val priority: String?
)
