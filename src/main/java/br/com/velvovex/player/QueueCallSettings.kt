/*
 * Holds the display and behaviour settings for a queue-call screen as one immutable value,
 * grouping identity keys, texts, colours, visibility flags, footer rotation, audio, logo
 * placement, font sizes and history styling. It has no logic of its own, so any code that reads it
 * decides how each null or default is applied.
 */
package br.com.velvovex.player

/**
 * Every parameter has a default, so a call with no arguments is valid. Booleans default to true,
 * except show_weather, which defaults to false, and all other fields default to null. For example,
 * QueueCallSettings(title = "A") leaves show_header true and history_limit null. Flags are still
 * nullable, so an explicit null can be passed and readers must handle it. The data-class copy()
 * lets a caller change single fields without touching the rest.
 */
data class QueueCallSettings(
    val screen_id: String? = null,
    val company_id: String? = null,
    val profile_key: String? = null,
    val institution_name: String? = null,
    val layout_key: String? = null,

    val title: String? = null,
    val subtitle: String? = null,
    val prefix: String? = null,
    val counter_label: String? = null,
    val default_counter: String? = null,
    val instruction_text: String? = null,
    val waiting_message: String? = null,

    val background_color: String? = null,
    val header_color: String? = null,
    val accent_color: String? = null,
    val number_color: String? = null,
    val counter_color: String? = null,
    val text_color: String? = null,

    val show_header: Boolean? = true,
    val show_logo: Boolean? = true,
    val show_clock: Boolean? = true,
    val show_date: Boolean? = true,
    val show_weather: Boolean? = false,

    val history_limit: Int? = null,

    // Rodape institucional
    val footer_enabled: Boolean? = true,

    val footer_mode: String? = null,

    val footer_message: String? = null,

    // Mensagens dinamicas do rodape
    val footer_messages: List<CorporateFooterMessage>? = null,

    // Tempo de troca entre mensagens dinamicas
    val footer_rotation_seconds: Int? = null,

    val sound_enabled: Boolean? = true,

    val audio_mode: String? = null,

    val voice_template: String? = null,
    val highlight_seconds: Int? = null,

    val logo_url: String? = null,
    val logo_scale: Int? = null,
    val logo_offset_x: Int? = null,
    val logo_offset_y: Int? = null,
    val logo_alignment: String? = null,

    val header_text_color: String? = null,

    val footer_color: String? = null,
    val footer_text_color: String? = null,

    val title_font_size: Int? = null,
    val subtitle_font_size: Int? = null,

    val footer_font_size: Int? = null,

    val header_height: Int? = null,
    val footer_height: Int? = null,

    val main_label: String? = null,
    val main_label_color: String? = null,
    val main_label_font_size: Int? = null,
    val main_number_font_size: Int? = null,
    val main_panel_color: String? = null,

    val main_content_offset_y: Int? = null,
    val history_title: String? = null,
    val history_title_color: String? = null,
    val history_title_font_size: Int? = null,
    val history_number_font_size: Int? = null,
    val history_card_color: String? = null,

    val is_active: Boolean? = true
)
