/*
 * Groups optional colour strings for the menu screen, cards, category labels, text fields, badges,
 * clock and prices.
 */
package br.com.velvovex.player

/**
 * Every property defaults to null, so an instance can be built with any subset set.
 */
data class DigitalMenuAppearance(
    val screen_background: String? = null,
    val card_background: String? = null,
    val category_color: String? = null,
    val category_text_color: String? = null,
    val title_color: String? = null,
    val subtitle_color: String? = null,
    val description_color: String? = null,
    val ingredients_color: String? = null,
    val badge_color: String? = null,
    val clock_color: String? = null,
    val price_color: String? = null
)
