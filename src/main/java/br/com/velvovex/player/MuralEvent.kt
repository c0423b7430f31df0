/*
 * One mural event. Every field is nullable and defaults to null.
 */
package br.com.velvovex.player

data class MuralEvent(
    val id: String? = null,
    val title: String? = null,
    val event_date: String? = null,
    val event_time: String? = null,
    val location: String? = null,
    val description: String? = null,
    val display_order: Int? = null
)
