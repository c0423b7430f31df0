/*
 * Links a professional to a destination; every field is nullable, is_primary defaults to false and
 * is_active to true.
 */
package br.com.velvovex.player

data class QueueCallProfessionalDestination(
    val id: String? = null,
    val screen_id: String? = null,
    val company_id: String? = null,
    val professional_id: String? = null,
    val destination_id: String? = null,
    val is_primary: Boolean? = false,
    val display_order: Int? = null,
    val is_active: Boolean? = true
)
