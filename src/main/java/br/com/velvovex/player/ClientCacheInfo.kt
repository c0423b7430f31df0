/*
 * Data holder for one nullable count, received_hashes, defaulting to null.
 */
package br.com.velvovex.player

data class ClientCacheInfo(
    val received_hashes: Int? = null
)
