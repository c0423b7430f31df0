/*
 * Holds one queue-call payload as a plain data class that groups settings, state, history, order
 * lists, categories, destinations, professionals, the current call, the automatic sequence, footer
 * and audio.
 */
package br.com.velvovex.player

/**
 * Every property is nullable and defaults to null, so a payload can carry any subset of sections;
 * each active list is a separate field, and nothing here derives it from its full list.
 */
data class QueueCallPayload(
    val settings: QueueCallSettings? = null,
    val state: QueueCallState? = null,
    val history: List<QueueCallHistoryItem>? = null,
    val production_orders: List<QueueCallCommerceOrder>? = null,
    val ready_orders: List<QueueCallCommerceOrder>? = null,
    val profile: QueueCallProfile? = null,
    val header: QueueCallHeader? = null,
    val categories: List<QueueCallCategory>? = null,
    val active_categories: List<QueueCallCategory>? = null,
    val destinations: List<QueueCallDestination>? = null,
    val active_destinations: List<QueueCallDestination>? = null,
    val professionals: List<QueueCallProfessional>? = null,
    val active_professionals: List<QueueCallProfessional>? = null,
    val professional_categories: List<QueueCallProfessionalCategory>? = null,
    val professional_destinations: List<QueueCallProfessionalDestination>? = null,
    val current_call: QueueCallCurrentCall? = null,
    val automatic_sequence: QueueCallAutomaticSequence? = null,
    val footer: QueueCallFooter? = null,
    val audio: QueueCallAudio? = null
)
