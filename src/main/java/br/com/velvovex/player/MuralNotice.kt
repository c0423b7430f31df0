/*
 * Holds one notice; every field is nullable and defaults to null.
 */
package br.com.velvovex.player

data class MuralNotice(
    val id: String? = null,
    val title: String? = null,
    val content: String? = null,
    val display_order: Int? = null
)
