/*
 * Holds nullable audio settings for a queue call.
 */
package br.com.velvovex.player

/**
 * Only enabled defaults to true; the other properties default to null.
 */
data class QueueCallAudio(
    val enabled: Boolean? = true,
    val mode: String? = null,
    val voice_template: String? = null,
    val highlight_seconds: Int? = null,
)
