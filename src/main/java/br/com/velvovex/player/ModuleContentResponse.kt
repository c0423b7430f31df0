/*
 * Response for one content module. Only updated_at has a default, so every other field must be
 * supplied.
 */
package br.com.velvovex.player

data class ModuleContentResponse(
    val ok: Boolean,
    val type: String?,
    val module: String?,
    val title: String?,
    val subtitle: String?,
    val icon: String?,
    val content: String?,
    val extra: String?,
    val footer: String?,
    val updated_at: String? = null
)
