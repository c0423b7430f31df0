/*
 * Links a professional to a category; all fields are nullable, with is_active defaulting to true.
 */
package br.com.velvovex.player

data class QueueCallProfessionalCategory(
    val id: String? = null,
    val screen_id: String? = null,
    val company_id: String? = null,
    val professional_id: String? = null,
    val category_id: String? = null,
    val display_order: Int? = null,
    val is_active: Boolean? = true
)
