/*
 * Fixed version constants: a dotted name string and an integer code.
 */
package br.com.velvovex.player

object PlayerVersion {
    const val NAME = "1.0.158"
    const val CODE = 258
}
