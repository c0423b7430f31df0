/*
 * Holds one queue call category's identity, display text, colors, priority and ordering fields,
 * all nullable.
 */
package br.com.velvovex.player

/**
 * is_priority defaults to false and is_active to true; every other property defaults to null.
 */
data class QueueCallCategory(
    val id: String? = null,
    val screen_id: String? = null,
    val company_id: String? = null,
    val name: String? = null,
    val code: String? = null,
    val prefix: String? = null,
    val description: String? = null,
    val color: String? = null,
    val text_color: String? = null,
    val priority_level: Int? = null,
    val is_priority: Boolean? = false,
    val display_order: Int? = null,
    val is_active: Boolean? = true,
)
