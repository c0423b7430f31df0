/*
 * Holds one module's descriptive fields, all nullable; content defaults to null when it is
 * omitted.
 */
package br.com.velvovex.player

data class PlayerModule(
    val key: String?,
    val name: String?,
    val category: String?,
    val endpoint: String?,
    val display_order: Int?,
    val is_active: Boolean?,
    val content: ModuleContentResponse? = null
)
