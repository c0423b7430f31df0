/*
 * Carries device registration fields, each defaulted so RegisterRequest() needs no arguments.
 */
package br.com.velvovex.player

data class RegisterRequest(
    val platform_key: String = "android_box",
    val device_name: String = "SignPlay Android TV",
    val app_version: String = PlayerVersion.NAME,
    val ip_address: String? = null
)
