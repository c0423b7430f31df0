/*
 * Holds an automatic sequence's current number, category id and prefix, all defaulting to null.
 */
package br.com.velvovex.player

data class QueueCallAutomaticSequence(
    val current_number: Int? = null,
    val category_id: String? = null,
    val prefix: String? = null,
)
