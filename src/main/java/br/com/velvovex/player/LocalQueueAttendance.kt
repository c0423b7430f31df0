/*
 * Holds one attendance record from the local queue service's JSON list, which LocalQueueClient
 * turns into the current call, state and history of a QueueCallPayload.
 */
package br.com.velvovex.player

/**
 * Every field is nullable with a null default, so keys missing from the JSON stay null; timestamps
 * stay strings and are sorted as text.
 */
data class LocalQueueAttendance(
    val id: String? = null,
    val screen_id: String? = null,
    val code: String? = null,
    val number: Int? = null,
    val patient_name: String? = null,
    val customer_name: String? = null,
    val checked_in_at: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val status: String? = null,
    val is_priority: Boolean? = null,
    val category_name: String? = null,
    val category_color: String? = null,
    val destination_name: String? = null,
    val call_count: Int? = null,
    val last_called_at: String? = null,
    val service_started_at: String? = null,
    val completed_at: String? = null,
    val cancelled_at: String? = null,
    val no_show_at: String? = null,
    val event_uuid: String? = null,
    val company_id: String? = null,
    val segment: String? = null,
    val synced_at: String? = null,
    val local: Boolean? = null
)
