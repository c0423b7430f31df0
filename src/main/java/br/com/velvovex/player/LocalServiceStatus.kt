/*
 * Describes a local service's status; each field defaults to null when not supplied.
 */
package br.com.velvovex.player

data class LocalServiceStatus(
  val ok: Boolean? = null,
  val service: String? = null,
  val application: String? = null,
  val version: Int? = null,
  val port: Int? = null,
  val database_available: Boolean? = null,
  val operation_mode: String? = null
)
