/*
 * Holds the data for one promotion slide: its title and subtitle text, colors, font settings, text
 * offsets, background media and a list of PromotionItem entries. It has no logic of its own beyond
 * what a data class provides, such as equals, hashCode and copy.
 */
package br.com.velvovex.player

/**
 * Every property is nullable and defaults to null, except duration_seconds, which defaults to 10
 * when it is left out. Passing an explicit null still overrides that default, so readers must
 * handle null there too. Colors, fonts, alignment, fit and media type are free-form strings that
 * nothing here checks.
 */
data class PromotionSlide(
    val id: String? = null,
    val layout_key: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val duration_seconds: Int? = 10,
    val title_color: String? = null,
    val subtitle_color: String? = null,
    val background_color: String? = null,
    val card_color: String? = null,
    val price_color: String? = null,
    val accent_color: String? = null,
    val title_font_size: Int? = null,
    val title_font_family: String? = null,
    val title_font_weight: String? = null,
    val title_align: String? = null,
    val subtitle_font_size: Int? = null,
    val subtitle_font_family: String? = null,
    val subtitle_font_weight: String? = null,
    val subtitle_align: String? = null,
    val price_font_size: Int? = null,
    val price_font_family: String? = null,
    val price_font_weight: String? = null,
    val title_offset_x: Int? = null,
    val title_offset_y: Int? = null,
    val subtitle_offset_x: Int? = null,
    val subtitle_offset_y: Int? = null,
    val background_image_url: String? = null,
    val background_image_name: String? = null,
    val background_media_type: String? = null,
    val background_fit: String? = null,
    val background_overlay: Int? = null,
    val items: List<PromotionItem>? = null,
)
