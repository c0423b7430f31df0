/*
 * Holds a nullable title and message, plus active defaulting to true.
 */
package br.com.velvovex.player

data class CorporateFooterMessage(
    val title: String? = null,
    val message: String? = null,
    val active: Boolean? = true
)
