/*
 * Holds the call's patient as an optional id, name and photo URL.
 */
package br.com.velvovex.player

data class QueueCallCurrentPatient(
    val id: String? = null,
    val name: String? = null,
    val photo_url: String? = null
)
