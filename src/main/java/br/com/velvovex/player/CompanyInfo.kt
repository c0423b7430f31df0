/*
 * Holds nullable name, trade_name and logo_url strings, each defaulting to null.
 */
package br.com.velvovex.player

data class CompanyInfo(
    val name: String? = null,
    val trade_name: String? = null,
    val logo_url: String? = null
)
