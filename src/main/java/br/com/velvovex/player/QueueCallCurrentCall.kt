/*
 * Holds one current queue call, nesting its category, destination, patient and professional
 * records beside plain call fields.
 */
package br.com.velvovex.player

/**
 * Every property is nullable and defaults to null, so an instance can be built with any subset of
 * its values set.
 */
data class QueueCallCurrentCall(
    val number: Int? = null,
    val code: String? = null,
    val counter: String? = null,
    val sequence: String? = null,
    val action: String? = null,
    val called_at: String? = null,
    val category: QueueCallCurrentCategory? = null,
    val destination: QueueCallCurrentDestination? = null,
    val instruction_text: String? = null,
    val attendance_id: String? = null,
    val patient: QueueCallCurrentPatient? = null,
    val professional: QueueCallCurrentProfessional? = null
)
