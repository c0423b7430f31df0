/*
 * Describes one screen's identity, colors, rendering mode, optional weather settings and optional
 * corporate footer with its list of messages.
 */
package br.com.velvovex.player

/**
 * show_weather and corporate_footer_enabled are Boolean? despite false defaults, so null stays
 * possible; test them with == true rather than treating them as plain flags.
 */
data class ScreenInfo(
    val id: String?,
    val name: String?,
    val type: String?,
    val orientation: String?,
    val resolution: String?,
    val theme_color: String? = null,
    val sidebar_color: String? = null,
    val footer_color: String? = null,
    val header_text_color: String? = null,
    val footer_text_color: String? = null,
    val module_render_mode: String? = null,
    val show_weather: Boolean? = false,
    val weather_city: String? = null,
    val weather_state: String? = null,
    val weather_label: String? = null,
    val weather_latitude: String? = null,
    val weather_longitude: String? = null,
    val weather: ScreenWeather? = null,
    val corporate_footer_enabled: Boolean? = false,
    val corporate_footer_title: String? = null,
    val corporate_footer_message: String? = null,
    val corporate_footer_messages: List<CorporateFooterMessage>? = null
)
