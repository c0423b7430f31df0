package br.com.velvovex.player

/**
 * Private to this file, so only LocalQueueClient.kt sees these values.
 */
private const val LOCAL_SERVICE_NAME = "velvovex-local"
private const val LOCAL_SERVICE_PORT = 47831
