/*
 * Describes one professional record with identity, display and voice fields.
 */
package br.com.velvovex.player

/**
 * Every field defaults to null except is_active, which defaults to true.
 */
data class QueueCallProfessional(
    val id: String? = null,
    val screen_id: String? = null,
    val company_id: String? = null,
    val name: String? = null,
    val specialty: String? = null,
    val professional_registration: String? = null,
    val voice_name: String? = null,
    val description: String? = null,
    val photo_url: String? = null,
    val display_order: Int? = null,
    val is_active: Boolean? = true
)
