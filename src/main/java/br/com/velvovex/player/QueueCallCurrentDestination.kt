/*
 * Holds a call's destination as an optional id plus primary and secondary text.
 */
package br.com.velvovex.player

data class QueueCallCurrentDestination(
    val id: String? = null,
    val primary: String? = null,
    val secondary: String? = null
)
