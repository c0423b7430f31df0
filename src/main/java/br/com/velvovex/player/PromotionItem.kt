/*
 * Describes one promotion entry: its texts, current and old price, badge, image or media source,
 * and numeric offsets, sizes, alignment and font choices for placing them. Every field is nullable
 * and defaults to null, so an instance can be built from any subset of values; is_featured instead
 * defaults to false, though callers may still pass null.
 */
package br.com.velvovex.player

/**
 * As a data class, equals, hashCode and copy cover every field listed, so items differing only in
 * styling or position compare unequal.
 */
data class PromotionItem(
    val id: String? = null,
    val position: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val price: String? = null,
    val old_price: String? = null,
    val badge: String? = null,
    val image_url: String? = null,
    val media_type: String? = null,
    val image_scale: Int? = null,
    val image_offset_x: Int? = null,
    val image_offset_y: Int? = null,
    val object_fit: String? = null,
    val badge_background_color: String? = null,
    val badge_text_color: String? = null,
    val badge_font_size: Int? = null,
    val badge_height: Int? = null,
    val text_offset_y: Int? = null,
    val text_offset_x: Int? = null,
    val text_align: String? = null,
    val price_offset_x: Int? = null,
    val price_offset_y: Int? = null,
    val title_font_size: Int? = null,
    val title_font_family: String? = null,
    val title_font_weight: String? = null,
    val price_font_family: String? = null,
    val price_font_weight: String? = null,
    val badge_font_family: String? = null,
    val badge_font_weight: String? = null,
    val is_featured: Boolean? = false
)
