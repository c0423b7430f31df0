package br.com.velvovex.player

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Polls the server until the coroutine is cancelled. Each pass downloads required resources, then
 * rebuilds all screen state from the response, then waits the sync interval. Any exception is
 * caught per pass, so one failed sync never ends the loop.
 */
suspend fun syncLoop(
    cachedResourceHashes: SnapshotStateList<String>,
    updateManager: UpdateManager,
    activity: MainActivity,
    scope: CoroutineScope,
    executionQueue: SnapshotStateList<UnifiedItem>,
    pairingCode: MutableState<String>,
    lastPayloadHash: MutableState<String>,
    cacheManager: MediaCacheManager,
    screenName: MutableState<String>,
    screenType: MutableState<String>,
    weatherEnabled: MutableState<Boolean>,
    weatherCity: MutableState<String>,
    weatherLabel: MutableState<String>,
    weatherPayload: MutableState<ScreenWeather?>,
    corporateFooterEnabled: MutableState<Boolean>,
    corporateFooterTitle: MutableState<String>,
    corporateFooterMessage: MutableState<String>,
    corporateFooterMessages: MutableState<List<CorporateFooterMessage>>,
    sidebarColor: MutableState<String>,
    footerColor: MutableState<String>,
    receptionHeaderTextColor: MutableState<String>,
    receptionFooterTextColor: MutableState<String>,
    weatherLatitude: MutableState<String>,
    weatherLongitude: MutableState<String>,
    companyName: MutableState<String>,
    companyLogoUrl: MutableState<String>,
    muralPayload: MutableState<MuralPayload?>,
    digitalMenuPayload: MutableState<DigitalMenuPayload?>,
    promotionsPayload: MutableState<PromotionPayload?>,
    queueCallPayload: MutableState<QueueCallPayload?>,
    requestedOrientationString: MutableState<String>,
    paired: MutableState<Boolean>,
    horoscopeSignModules: SnapshotStateList<PlayerModule>,
    playerModules: SnapshotStateList<PlayerModule>,
    currentHoroscopeSignIndex: MutableIntState,
    currentModuleIndex: MutableIntState,
    currentIndex: MutableIntState,
    isError: MutableState<Boolean>,
    message: MutableState<String>
) {
    while (true) {
        try {
            val api = RetrofitClient.api
            // An empty hash list is sent as an empty string.
            val syncResponse = api.syncPlayer(
                code = pairingCode.value,
                payloadHash = lastPayloadHash.value,
                cachedHashes = cachedResourceHashes.joinToString(",")
            )

            Log.d(
                "MainActivity",
                "Sync recebido. changed=${syncResponse.changed} hash=${syncResponse.payload_hash} queue=${syncResponse.queue?.size ?: 0} downloads=${syncResponse.manifest?.download_summary?.downloads_total ?: 0} update=${syncResponse.update?.available}"
            )

            // An update starts only when the manifest carries an update_now command and
            // update.available is true. Either one alone does nothing.
            val shouldUpdateNow = syncResponse.manifest?.commands
                ?.any { command -> command.type == "update_now" } == true

            if (shouldUpdateNow && syncResponse.update?.available == true) {
                Log.d(
                    "MainActivity",
                    "Comando remoto update_now recebido. Iniciando UpdateManager."
                )
                updateManager.handleUpdate(syncResponse.update)
            }

            var downloadCompletedCount = 0
            var downloadFailedCount = 0

            // A null download_required counts as not required.
            syncResponse.manifest?.downloads
                ?.filter { resource -> resource.download_required == true }
                ?.forEach { resource ->
                    // The download blocks, which Android refuses on the main thread.
                    val resourceDownloaded = withContext(Dispatchers.IO) { cacheManager.downloadResource(resource) }
                    if (resourceDownloaded) {
                        downloadCompletedCount += 1
                    } else {
                        downloadFailedCount += 1
                    }

                    // A failed download records no hash, so that resource is not reported as
                    // cached on the next request. Null or blank hashes and duplicates are never
                    // added.
                    if (resourceDownloaded && !resource.hash.isNullOrBlank() && !cachedResourceHashes.contains(resource.hash)) {
                        cachedResourceHashes.add(resource.hash)
                    }
                }

            val totalDownloads = syncResponse.manifest?.download_summary?.downloads_total ?: 0
            val totalMb = syncResponse.manifest?.download_summary?.download_mb ?: 0.0

            Log.d(
                "MainActivity",
                "Foundation cache: downloadsCompleted=$downloadCompletedCount downloadsFailed=$downloadFailedCount cachedHashes=${cachedResourceHashes.size} expectedDownloads=$totalDownloads expectedMB=$totalMb"
            )

            // Saved on every pass, so a restart resumes with the same list.
            activity.deviceManager.saveCachedResourceHashes(cachedResourceHashes.toList())

            // The payload hash is only stored once every required download succeeded
            if (downloadFailedCount == 0) {
                syncResponse.payload_hash
                    ?.let { currentHash ->
                        lastPayloadHash.value = currentHash
                        activity.deviceManager.saveLastPayloadHash(currentHash)
                    }
            } else {
                Log.w(
                    "MainActivity",
                    "Payload hash não salvo porque houve falha em downloads da Foundation"
                )
            }

            syncResponse.player?.let { player ->
                activity.deviceManager.savePairingData(
                    code = pairingCode.value,
                    player = player
                )
            }

            // Falls back to the player's screen_name, then keeps the current value. Screen type
            // keeps its value too, while the fields below reset to defaults when screen is absent.
            screenName.value = syncResponse.screen?.name
                ?: syncResponse.player?.screen_name
                ?: screenName.value
            screenType.value = syncResponse.screen?.type ?: screenType.value
            weatherEnabled.value = syncResponse.screen?.show_weather ?: false
            weatherCity.value = syncResponse.screen?.weather_city ?: ""
            weatherLabel.value = syncResponse.screen?.weather_label ?: ""
            weatherPayload.value = syncResponse.screen?.weather
            corporateFooterEnabled.value = syncResponse.screen?.corporate_footer_enabled ?: false
            corporateFooterTitle.value = syncResponse.screen?.corporate_footer_title ?: ""
            corporateFooterMessage.value = syncResponse.screen?.corporate_footer_message ?: ""
            corporateFooterMessages.value = syncResponse.screen?.corporate_footer_messages ?: emptyList()
            // theme_color is the shared fallback for both sidebar and footer.
            sidebarColor.value = syncResponse.screen?.sidebar_color
                ?: syncResponse.screen?.theme_color
                ?: "#0F172A"
            footerColor.value = syncResponse.screen?.footer_color
                ?: syncResponse.screen?.theme_color
                ?: "#0F172A"
            receptionHeaderTextColor.value = syncResponse.screen?.header_text_color ?: "#FFFFFF"
            receptionFooterTextColor.value = syncResponse.screen?.footer_text_color ?: "#FFFFFF"
            weatherLatitude.value = syncResponse.screen?.weather_latitude ?: ""
            weatherLongitude.value = syncResponse.screen?.weather_longitude ?: ""
            // trade_name wins over name.
            companyName.value = syncResponse.company?.trade_name
                ?: syncResponse.company?.name
                ?: ""
            companyLogoUrl.value = syncResponse.company?.logo_url ?: ""
            muralPayload.value = syncResponse.mural
            digitalMenuPayload.value = syncResponse.digital_menu
            promotionsPayload.value = syncResponse.promotions
            queueCallPayload.value = syncResponse.queue_call
            activity.deviceManager.saveScreenInfo(syncResponse.screen)
            activity.deviceManager.saveQueueCallContext(syncResponse.queue_call)

            // Keeps the previous orientation when none is sent, but applies it on every pass.
            val incomingOrientation = syncResponse.screen?.orientation ?: requestedOrientationString.value
            requestedOrientationString.value = incomingOrientation
            activity.applyScreenOrientation(requestedOrientationString.value)

            // Only ever set to true here. It goes back to false only on a 404.
            if (syncResponse.paired) {
                paired.value = true
            }

            if (syncResponse.request_screenshot) {
                // Launched separately so the screenshot upload does not hold up this pass.
                scope.launch {
                    sendScreenshot(activity, pairingCode)
                }
            }

        val incomingModules: List<PlayerModule> = syncResponse.modules ?: emptyList()
        // Reception and corporate TV screens render weather and finance on their own
        val filteredIncomingModules = incomingModules.filter { module ->
            val isReceptionAutomaticModule = syncResponse.screen?.type == "reception" &&
                (module.key == "external-weather" || module.key == "finance")

            val isCorporateTvAutomaticModule = syncResponse.screen?.type == "corporate_tv" &&
                (module.key == "external-weather" || module.key == "finance")

            // external-weather and finance are dropped only for reception and corporate_tv. Other
            // screen types keep them.
            !(isReceptionAutomaticModule || isCorporateTvAutomaticModule)
        }

        // Runs in its own coroutine and is not awaited, so the queue below may be rebuilt before
        // the modules are applied.
        scope.launch {
            applyModules(
                incomingModules = filteredIncomingModules,
                syncResponse = syncResponse,
                horoscopeSignModules = horoscopeSignModules,
                playerModules = playerModules,
                currentHoroscopeSignIndex = currentHoroscopeSignIndex,
                currentModuleIndex = currentModuleIndex
            )
        }

        val newExecutionQueue = mutableListOf<UnifiedItem>()

        fun addPlaylistItem(item: PlayerMediaItem) {
            // A null item_type is treated as media. Media without a file_url is skipped.
            val itemType = item.item_type ?: "media"
            if (itemType == "module") {
                newExecutionQueue.add(UnifiedItem.PlaylistModule(item))
            } else if (!item.file_url.isNullOrBlank()) {
                newExecutionQueue.add(UnifiedItem.Media(item))
            }
        }

        val queue = syncResponse.queue
        // A null queue is treated like an empty one. Board, menu and queue-call screens render
        // from their payloads, so they add no items. Any other type plays every item of every
        // playlist in order.
        if (queue.isNullOrEmpty()) {
            if (syncResponse.screen?.type == "informative_board") {
                Log.d(
                    "MainActivity",
                    "Mural Informativo recebido. Renderização por payload mural."
                )
            } else if (syncResponse.screen?.type == "digital_menu") {
                Log.d(
                    "MainActivity",
                    "Cardápio Digital recebido. Renderização por payload digital_menu."
                )
            } else if (syncResponse.screen?.type == "queue_call") {
                Log.d(
                    "MainActivity",
                    "Chamador de Senhas recebido. Renderização por payload queue_call."
                )
            } else {
                Log.d(
                    "MainActivity",
                    "Queue vazia. Usando fallback de todas as playlists."
                )

                syncResponse.playlists?.forEach { playlist ->
                    playlist.items?.forEach { item ->
                        addPlaylistItem(item)
                    }
                }
            }
        } else {
            queue.forEach { item ->
                if (item.type == "playlist") {
                    // Queue entries point to playlists by id. A missing playlist is logged and
                    // skipped, and entries of any other type are ignored.
                    val playlist = syncResponse.playlists
                        ?.find { playlistItem -> playlistItem.id == item.playlist_id }

                    if (playlist == null) {
                        Log.w(
                            "MainActivity",
                            "Playlist ${item.playlist_id} não encontrada no JSON de playlists"
                        )
                    } else {
                        playlist.items?.forEach { playlistItem ->
                            addPlaylistItem(playlistItem)
                        }
                    }
                } else if (item.type == "module") {
                    newExecutionQueue.add(UnifiedItem.Module(item))
                }
            }
        }

            // Trimmed and lowercased here, unlike the raw screen type compared above. A value like
            // " Digital_Menu " matches below but not in the empty-queue branch.
            val screenTypeForCache = syncResponse
                .screen
                ?.type
                ?.trim()
                ?.lowercase()
                ?: ""

            // Reception always counts as having content. A digital menu needs at least one
            // category or product.
            val hasAnyValidContent = when (screenTypeForCache) {
                "informative_board" -> syncResponse.mural != null
                "digital_menu" -> syncResponse.digital_menu?.categories?.isNotEmpty() == true ||
                    syncResponse.digital_menu?.products?.isNotEmpty() == true
                "reception" -> true
                "promotions" -> syncResponse.promotions != null
                "queue_call" -> syncResponse.queue_call != null
                else -> newExecutionQueue.isNotEmpty()
            }

            // The live queue is replaced only when the rebuilt one has items. For the
            // payload-rendered types an empty result clears it, but for any other type an empty
            // result keeps the old queue playing. The index is reset only when out of range: index
            // 5 with a new size of 3 becomes 0, while index 2 is kept.
            if (newExecutionQueue.isNotEmpty()) {
                executionQueue.clear()
                executionQueue.addAll(newExecutionQueue)

                if (currentIndex.intValue >= executionQueue.size) {
                    currentIndex.intValue = 0
                }
            } else if (
                setOf(
                    "digital_menu",
                    "queue_call",
                    "informative_board",
                    "promotions",
                    "reception"
                ).contains(screenTypeForCache)
            ) {
                executionQueue.clear()
                currentIndex.intValue = 0
            }

            // Both branches clear isError, so a paired screen with no programming is not shown as
            // an error.
            if (hasAnyValidContent) {
                isError.value = false
                message.value = "Exibindo conteúdo"
                Log.d(
                    "MainActivity",
                    "Conteúdo válido para screenType=$screenTypeForCache"
                )
            } else {
                isError.value = false
                message.value = "Pareado. Aguardando programação do painel..."
                Log.w(
                    "MainActivity",
                    "Sem conteúdo válido para screenType=$screenTypeForCache. queue=${newExecutionQueue.size}, digitalMenu=${syncResponse.digital_menu != null}, queueCall=${syncResponse.queue_call != null}, mural=${syncResponse.mural != null}, promotions=${syncResponse.promotions != null}"
                )
            }

        } catch (error: Exception) {
            // 404 means the player was removed from the panel: unpair and restart the activity
            if (error is HttpException && error.code() == 404) {
                // Read before the code is cleared so the log still shows it.
                val removedPairingCode = pairingCode.value
                activity.deviceManager.clearPairingData()
                paired.value = false
                pairingCode.value = ""
                message.value = "Player removido do painel. Reiniciando..."

                Log.e(
                    "MainActivity",
                    "Pareamento removido pela API para $removedPairingCode.",
                    error
                )

                // Gives the removal message time to show before the activity restarts.
                delay(3000)
                activity.finish()
                activity.startActivity(activity.intent)
            } else {
                // Other failures leave the queue and screen state untouched and retry after the
                // interval.
                isError.value = true
                message.value = "Falha ao sincronizar. Tentando novamente..."

                Log.e(
                    "MainActivity",
                    "Falha no sync do player ${pairingCode.value}: ${error.javaClass.simpleName}: ${error.message}",
                    error
                )
            }
        }

        // Uses screenType.value, which keeps the previous value when this pass failed or the
        // response had no screen type. queue_call polls every 1.5 s, everything else every 15 s.
        val syncIntervalMs = if (screenType.value == "queue_call") 1500L else 15000L
        delay(syncIntervalMs)
    }
}
