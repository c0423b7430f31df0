/*
 * Snapshot of the latest call with its number, code, counter, category and destination details;
 * every field is nullable and defaults to null.
 */
package br.com.velvovex.player

data class QueueCallState(
    val current_number: Int? = null,
    val current_code: String? = null,
    val current_counter: String? = null,
    val call_sequence: String? = null,
    val last_action: String? = null,
    val last_called_at: String? = null,
    val category_id: String? = null,
    val category_name: String? = null,
    val category_color: String? = null,
    val destination_id: String? = null,
    val destination_primary: String? = null,
    val destination_secondary: String? = null,
    val instruction_text: String? = null
)
