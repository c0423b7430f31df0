/*
 * Holds queue-call header settings, all nullable: titles, institution name, colors and visibility
 * flags, which default true except show_weather, which defaults false.
 */
package br.com.velvovex.player

data class QueueCallHeader(
    val title: String? = null,
    val subtitle: String? = null,
    val institution_name: String? = null,
    val show_header: Boolean? = true,
    val show_logo: Boolean? = true,
    val show_clock: Boolean? = true,
    val show_date: Boolean? = true,
    val show_weather: Boolean? = false,
    val background_color: String? = null,
    val text_color: String? = null
)
