package br.com.velvovex.player

/**
 * Every field may be null, and nothing ties count to the size of attendances.
 */
data class LocalQueueResponse(
    val ok: Boolean? = null,
    val source: String? = null,
    val context: LocalQueueContext? = null,
    val count: Int? = null,
    val summary: LocalQueueSummary? = null,
    val attendances: List<LocalQueueAttendance>? = null,
    val error: String? = null
)
