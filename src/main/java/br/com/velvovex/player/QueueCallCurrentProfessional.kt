/*
 * Holds the call's professional: id, name, specialty, voice name and photo URL, all nullable.
 */
package br.com.velvovex.player

data class QueueCallCurrentProfessional(
    val id: String? = null,
    val name: String? = null,
    val specialty: String? = null,
    val voice_name: String? = null,
    val photo_url: String? = null
)
