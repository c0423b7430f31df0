package br.com.velvovex.player

/**
 * All three fields default to null and may be absent together.
 */
data class LocalQueueContext(
    val company_id: String? = null,
    val screen_id: String? = null,
    val segment: String? = null
)
