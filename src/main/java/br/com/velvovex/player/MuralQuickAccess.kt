/*
 * Holds a titled, labelled link; all three fields default to null.
 */
package br.com.velvovex.player

data class MuralQuickAccess(
    val title: String? = null,
    val url: String? = null,
    val label: String? = null
)
