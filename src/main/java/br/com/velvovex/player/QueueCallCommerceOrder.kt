/*
 * Holds a queue call commerce order, with category and destination names and colors kept beside
 * their ids.
 */
package br.com.velvovex.player

/**
 * Every property defaults to null, and the three timestamps stay unparsed strings.
 */
data class QueueCallCommerceOrder(
    val id: String? = null,
    val number: Int? = null,
    val code: String? = null,
    val status: String? = null,
    val category_id: String? = null,
    val category_name: String? = null,
    val category_color: String? = null,
    val destination_id: String? = null,
    val destination_name: String? = null,
    val checked_in_at: String? = null,
    val last_called_at: String? = null,
    val updated_at: String? = null,
)
