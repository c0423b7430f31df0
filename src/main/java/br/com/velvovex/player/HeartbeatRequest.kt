/*
 * Describes one device status report: app version and device type get defaults, and every battery,
 * storage, network, uptime and screen metric stays null unless supplied.
 */
package br.com.velvovex.player

/**
 * The app_version default is evaluated on each construction that omits it.
 */
data class HeartbeatRequest(
    val app_version: String = PlayerVersion.NAME,
    val ip_address: String? = null,
    val device_type: String = "android_box",
    val battery_level: Int? = null,
    val storage_free_gb: Long? = null,
    val wifi_signal: Int? = null,
    val is_charging: Boolean? = null,
    val uptime_seconds: Long? = null,
    val screen_width_px: Int? = null,
    val screen_height_px: Int? = null,
    val screen_width_dp: Int? = null,
    val screen_height_dp: Int? = null,
    val density: Float? = null,
    val density_dpi: Int? = null,
    val font_scale: Float? = null
)
