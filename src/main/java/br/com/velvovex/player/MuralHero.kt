package br.com.velvovex.player

// Data classes auxiliares para o Mural
data class MuralHero(
    val media_id: String? = null,
    val name: String? = null,
    val url: String? = null,
    val mime_type: String? = null
)
