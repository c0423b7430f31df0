package br.com.velvovex.player

/**
 * Metadados do roteador magro (thin player): protocolo, versão, modo,
 * intervalo de atualização e ações disponíveis.
 */
data class ThinPlayerInfo(
    val protocol: String?,
    val version: Int?,
    val mode: String?,
    val refresh_seconds: Int?,
    val actions: List<String>? = null,
)
