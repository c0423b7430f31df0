/*
 * Bundles the category list, product list and settings; any of the three may be null.
 */
package br.com.velvovex.player

data class DigitalMenuPayload(
    val categories: List<DigitalMenuCategory>? = null,
    val products: List<DigitalMenuProduct>? = null,
    val settings: DigitalMenuSettings? = null
)
