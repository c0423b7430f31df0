/*
 * Holds one queue call history entry as a data class whose sixteen nullable properties all default
 * to null, so callers may supply any subset of them.
 */
package br.com.velvovex.player

/**
 * Since every parameter has a default, the JVM class also gets a no-argument constructor, and
 * equals, hashCode and copy cover all sixteen properties.
 */
data class QueueCallHistoryItem(
    val id: String? = null,
    val number: Int? = null,
    val code: String? = null,
    val counter: String? = null,
    val action: String? = null,
    val call_sequence: String? = null,
    val called_at: String? = null,
    val category_id: String? = null,
    val category_name: String? = null,
    val category_color: String? = null,
    val destination_id: String? = null,
    val destination_primary: String? = null,
    val destination_secondary: String? = null,
    val instruction_text: String? = null,
    val professional_name: String? = null,
    val professional_specialty: String? = null,
)
