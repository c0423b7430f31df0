/*
 * Groups the digital menu's layout and appearance settings; either may be null, which is the
 * default.
 */
package br.com.velvovex.player

data class DigitalMenuSettings(
    val layout: DigitalMenuLayout? = null,
    val appearance: DigitalMenuAppearance? = null
)
