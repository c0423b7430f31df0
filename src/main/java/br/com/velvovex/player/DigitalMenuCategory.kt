/*
 * Describes one menu category with an optional id, name, display order and active flag.
 */
package br.com.velvovex.player

data class DigitalMenuCategory(
    val id: String? = null,
    val name: String? = null,
    val display_order: Int? = null,
    val active: Boolean? = null
)
