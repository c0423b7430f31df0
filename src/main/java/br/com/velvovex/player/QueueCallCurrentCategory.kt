/*
 * Holds a queue call's category as an optional id, name and color text.
 */
package br.com.velvovex.player

data class QueueCallCurrentCategory(
    val id: String? = null,
    val name: String? = null,
    val color: String? = null
)
