package br.com.velvovex.player

// ============================================
// MODELOS PARA O MURAL DE AVISOS
// ============================================

data class MuralEmployee(
    val name: String? = null,
    val role: String? = null,
    val photo_url: String? = null,
    val message: String? = null
)
