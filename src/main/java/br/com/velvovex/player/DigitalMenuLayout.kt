/*
 * Holds optional display settings for a digital menu: a variant and an image position, font sizes,
 * families and weights for each text element, and size and offset values for images, the footer
 * and the text panel. It has no logic of its own. Every value is nullable and starts as null, so
 * code that reads it has to handle an unset value for each field.
 */
package br.com.velvovex.player

/**
 * As a data class, it gets equals, hashCode, toString and copy from these properties. For example,
 * copy(price_font_size = 32) changes one setting and keeps every other value. Every parameter has
 * a default, so a call with no arguments gives an instance with all fields null.
 */
data class DigitalMenuLayout(
    val variant: String? = null,
    val image_position: String? = null,
    val logo_height: Int? = null,
    val header_font_size: Int? = null,
    val category_font_size: Int? = null,
    val description_font_size: Int? = null,
    val clock_font_size: Int? = null,
    val product_font_size: Int? = null,
    val details_font_size: Int? = null,
    val price_font_size: Int? = null,
    val image_weight: Int? = null,
    val text_weight: Int? = null,
    val badge_font_size: Int? = null,
    val message_font_size: Int? = null,
    val image_offset_x: Int? = null,
    val image_offset_y: Int? = null,
    val font_family: String? = null,
    val header_font_family: String? = null,
    val category_font_family: String? = null,
    val product_font_family: String? = null,
    val message_font_family: String? = null,
    val description_font_family: String? = null,
    val details_font_family: String? = null,
    val price_font_family: String? = null,
    val badge_font_family: String? = null,
    val header_font_weight: String? = null,
    val category_font_weight: String? = null,
    val product_font_weight: String? = null,
    val message_font_weight: String? = null,
    val description_font_weight: String? = null,
    val details_font_weight: String? = null,
    val price_font_weight: String? = null,
    val badge_font_weight: String? = null,
    val footer_height: Int? = null,
    val footer_gap: Int? = null,
    val text_panel_width: Int? = null,
    val image_scale: Int? = null
)
