/*
 * Holds per-status queue counts; each defaults to null, so a missing count stays distinct from
 * zero.
 */
package br.com.velvovex.player

data class LocalQueueSummary(
  val waiting: Int? = null,
  val called: Int? = null,
  val in_service: Int? = null,
  val completed: Int? = null,
  val completed_today: Int? = null,
  val cancelled: Int? = null,
  val no_show: Int? = null,
  val total: Int? = null
)
