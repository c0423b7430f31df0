/*
 * Holds queue-call footer settings, all nullable: a single message or a message list, rotation
 * seconds and colors; enabled defaults true.
 */
package br.com.velvovex.player

data class QueueCallFooter(
    val enabled: Boolean? = true,
    val mode: String? = null,
    val message: String? = null,
    val messages: List<CorporateFooterMessage>? = null,
    val rotation_seconds: Int? = null,
    val background_color: String? = null,
    val text_color: String? = null
)
