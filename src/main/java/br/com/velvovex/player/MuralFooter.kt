/*
 * Holds the mural footer message, which may be absent.
 */
package br.com.velvovex.player

data class MuralFooter(
    val message: String? = null
)
