/*
 * Holds one promotion campaign's display settings as an immutable value: texts, colors, font
 * sizes, families and weights, alignments, offsets, logo dimensions and background media, with no
 * logic of its own.
 */
package br.com.velvovex.player

/**
 * Every property is nullable and defaults to null, so an instance can be built with no arguments
 * or any subset, and readers must handle null for each value. Being a data class, equality and
 * copy cover all these properties.
 */
data class PromotionCampaign(
    val id: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val title_color: String? = null,
    val subtitle_color: String? = null,
    val background_color: String? = null,
    val card_color: String? = null,
    val price_color: String? = null,
    val accent_color: String? = null,
    val title_font_size: Int? = null,
    val price_font_size: Int? = null,
    val title_align: String? = null,
    val subtitle_font_size: Int? = null,
    val subtitle_align: String? = null,
    val title_offset_x: Int? = null,
    val title_offset_y: Int? = null,
    val subtitle_offset_x: Int? = null,
    val subtitle_offset_y: Int? = null,
    val logo_scale: Int? = null,
    val logo_offset_x: Int? = null,
    val logo_offset_y: Int? = null,
    val logo_width: Int? = null,
    val logo_height: Int? = null,
    val background_image_url: String? = null,
    val background_media_type: String? = null,
    val background_fit: String? = null,
    val background_overlay: Int? = null,
    val title_font_family: String? = null,
    val title_font_weight: String? = null,
    val subtitle_font_family: String? = null,
    val subtitle_font_weight: String? = null,
    val price_font_family: String? = null,
    val price_font_weight: String? = null
)
