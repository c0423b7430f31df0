/*
 * Holds one queue-call destination's fields, all nullable and defaulting to null except is_active,
 * which defaults to true when omitted.
 */
package br.com.velvovex.player

data class QueueCallDestination(
    val id: String? = null,
    val screen_id: String? = null,
    val company_id: String? = null,
    val name: String? = null,
    val secondary_text: String? = null,
    val code: String? = null,
    val destination_type: String? = null,
    val voice_name: String? = null,
    val display_order: Int? = null,
    val is_active: Boolean? = true
)
