/*
 * Nullable profile settings, where horizontal_only defaults to true when not supplied.
 */
package br.com.velvovex.player

data class QueueCallProfile(
    val key: String? = null,
    val institution_name: String? = null,
    val layout_key: String? = null,
    val horizontal_only: Boolean? = true
)
