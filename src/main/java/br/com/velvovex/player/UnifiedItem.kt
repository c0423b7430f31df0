package br.com.velvovex.player

/**
 * Modelo que abstrai a diferença entre mídias simples e módulos de conteúdo.
 */
sealed class UnifiedItem {
    /** Item de mídia simples */
    data class Media(val item: PlayerMediaItem) : UnifiedItem()

    /** Item modular derivado da fila de prioridades */
    data class Module(val queueItem: PlayerQueueItem) : UnifiedItem()

    /**
     * Item de Módulo armazenado diretamente na agenda da playlist.
     * Reaproveita PlayerMediaItem.
     */
    data class PlaylistModule(val item: PlayerMediaItem) : UnifiedItem()
}
