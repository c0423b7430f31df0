/*
 * Wraps one optional handle string, which is null when not given.
 */
package br.com.velvovex.player

data class MuralSocial(
    val instagram_handle: String? = null
)
