/*
 * Carries weather display fields; every field is nullable and defaults to null, so any may be
 * absent.
 */
package br.com.velvovex.player

data class ScreenWeather(
    val ok: Boolean? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val content: String? = null,
    val extra: String? = null,
    val icon: String? = null,
    val provider: String? = null,
    val updated_at: String? = null,
)
