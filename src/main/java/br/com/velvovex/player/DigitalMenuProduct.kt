/*
 * Describes one menu product with a category_id, text fields, image scale and offsets, price,
 * badge, order and active flag.
 */
package br.com.velvovex.player

/**
 * All fields are nullable with null defaults, and price is held as a string rather than a number.
 */
data class DigitalMenuProduct(
    val id: String? = null,
    val category_id: String? = null,
    val name: String? = null,
    val subtitle: String? = null,
    val ingredients: String? = null,
    val description: String? = null,
    val image_url: String? = null,
    val image_scale: Int? = null,
    val image_offset_x: Int? = null,
    val image_offset_y: Int? = null,
    val price: String? = null,
    val badge: String? = null,
    val display_order: Int? = null,
    val active: Boolean? = null
)
