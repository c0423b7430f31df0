package br.com.velvovex.player

import android.os.Build
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Suspends until the player is paired, then launches two endless loops in scope (status ping and
 * content poll) and returns. It returns early, with no loops started, if no pairing code could be
 * obtained.
 */
suspend fun runPairingLoop(
    activity: MainActivity,
    scope: CoroutineScope,
    pairingCode: MutableState<String>,
    message: MutableState<String>,
    paired: MutableState<Boolean>,
    screenNameState: MutableState<String?>,
    isError: MutableState<Boolean>,
    cachedResourceHashes: SnapshotStateList<String>,
    updateManager: UpdateManager,
    executionQueue: SnapshotStateList<UnifiedItem>,
    lastPayloadHash: MutableState<String>,
    cacheMgr: MediaCacheManager,
    screenTypeState: MutableState<String>,
    weatherEnabledState: MutableState<Boolean>,
    weatherCityState: MutableState<String?>,
    weatherLabelState: MutableState<String?>,
    weatherPayload: MutableState<ScreenWeather?>,
    footerEnabledState: MutableState<Boolean>,
    footerTitleState: MutableState<String>,
    footerMessageState: MutableState<String>,
    footerMessagesState: MutableState<List<CorporateFooterMessage>>,
    sidebarColor: MutableState<String>,
    footerColorPayload: MutableState<String>,
    receptionHeaderTextColor: MutableState<String>,
    receptionFooterTextColor: MutableState<String>,
    weatherLatitude: MutableState<String?>,
    weatherLongitude: MutableState<String?>,
    companyNameState: MutableState<String?>,
    companyLogoUrlState: MutableState<String?>,
    muralPayload: MutableState<MuralPayload?>,
    digitalMenuPayload: MutableState<DigitalMenuPayload?>,
    promotionPayloadState: MutableState<PromotionPayload?>,
    queueCallPayload: MutableState<QueueCallPayload?>,
    requestedOrientation: MutableState<String>,
    modulePlaylist: SnapshotStateList<PlayerModule>,
    mediaPlaylist: SnapshotStateList<PlayerModule>,
    modulePlaylistIndex: MutableIntState,
    mediaPlaylistIndex: MutableIntState,
    lastPairedPollIndex: MutableIntState
) {
        val storedCode = activity.deviceManager.getPairingCode()
        if (!storedCode.isNullOrBlank()) {
            pairingCode.value = storedCode
            message.value = "Pareamento local encontrado. Reconectando..."
            try {
                val status = RetrofitClient.api.getPlayerStatus(storedCode)
                paired.value = status.paired

                // Salva o pareamento localmente
                activity.deviceManager.savePairingData(storedCode, status.player)

                if (status.paired) {
                    message.value = "Player pareado. Sincronizando conteúdo..."
                    screenNameState.value = status.player?.screen_name ?: ""
                }
            } catch (e: Exception) {
                // A failed status check with a stored code is treated as paired, so the wait loop
                // below is skipped and content polling starts with the cached code.
                paired.value = true
                message.value = "Sem conexão com a API. Tentando recuperar conteúdo..."
            }
        } else {
            message.value = "Registrando player na API..."
            try {
                val response = RetrofitClient.api.registerPlayer(
                    RegisterRequest(
                        "android_box",
                        "VelvoVex ${Build.MODEL}",
                        "1.0.158",
                        null
                    )
                )
                // The top-level code wins. The player's nested code is the fallback, and an empty
                // string means neither was sent.
                val generatedCode = response.pairing_code ?: response.player?.pairing_code.orEmpty()

                if (generatedCode.isNotEmpty()) {
                    pairingCode.value = generatedCode

                    // Salva o código e prepara o objeto de dados do player para persistência
                    activity.deviceManager.savePairingData(generatedCode, response.player)

                    paired.value = response.paired
                    screenNameState.value = response.player?.screen_name ?: ""
                } else {
                    isError.value = true
                    message.value = "API respondeu sem código de pareamento."
                }
            } catch (e: Exception) {
                isError.value = true
                message.value = "Erro ao registrar player: ${e.message}"
            }
        }

        // Without a code, neither status polling nor content polling can run.
        if (pairingCode.value.isEmpty()) return

        // Checks every 5 seconds until the API reports the player as paired. Errors are swallowed,
        // so this waits indefinitely while offline.
        while (!paired.value) {
            delay(5000)
            try {
                val status = RetrofitClient.api.getPlayerStatus(pairingCode.value)
                paired.value = status.paired
                if (paired.value) {
                    // Atualiza dados caso algo mude
                    activity.deviceManager.savePairingData(pairingCode.value, status.player)
                    screenNameState.value = status.player?.screen_name ?: ""
                }
            } catch (_: Exception) {
            }
        }

        scope.launch {
            while (true) {
                // Sends a heartbeat every 60 seconds, but only while paired with a non-blank code.
                // A failure is only logged and the next tick retries.
                delay(60_000)
                if (paired.value && pairingCode.value.isNotBlank()) {
                    try {
                        RetrofitClient.api.updatePlayerStatus(
                            pairingCode.value,
                            UpdateStatusRequest(status = "online")
                        )
                        Log.i(
                            "VelvoVexPlayer",
                            "Ping enviado para o VelvoVex. status=online"
                        )
                    } catch (e: Exception) {
                        Log.w("VelvoVexPlayer", "Falha ao enviar ping: ${e.message}")
                    }
                }
            }
        }

        scope.launch {
            while (true) {
                val shouldPoll = if (paired.value) {
                    // While paired, content is fetched on one pass in five. The counter goes 1, 2,
                    // 3, 4, 0, so with the 60-second delay a fetch happens about every 5 minutes.
                    // Unpaired, every 30-second pass fetches.
                    lastPairedPollIndex.value = (lastPairedPollIndex.value + 1) % 5
                    lastPairedPollIndex.value == 0
                } else {
                    true
                }

                if (shouldPoll && pairingCode.value.isNotEmpty()) {
                    try {
                        val content = RetrofitClient.api.getScreenContent(pairingCode.value)
                        // Any successful content response counts as proof of pairing.
                        paired.value = true
                        val nextOrientation =
                            content.orientation.ifBlank { content.payload?.orientation ?: "landscape" }
                        // A missing payload yields "", which payloadChanged never treats as a
                        // change.
                        val newPayloadHash = content.payload?.hashCode()?.toString() ?: ""
                        val orientationChanged = requestedOrientation.value != nextOrientation
                        val payloadChanged =
                            newPayloadHash.isNotBlank() && newPayloadHash != lastPayloadHash.value

                        if (orientationChanged) {
                            requestedOrientation.value = nextOrientation
                            delay(150)
                        }

                        if (payloadChanged) {
                            lastPayloadHash.value = newPayloadHash
                            updateManager.playBeepSuccess()
                        }

                        // The server's pairing code replaces the local one and is persisted with
                        // the stored player data.
                        pairingCode.value = content.pairingCode
                        activity.deviceManager.savePairingData(content.pairingCode,activity.deviceManager.getPlayerData())
                        screenNameState.value = activity.deviceManager.getCompanyName()
                        screenTypeState.value = content.screenType.ifBlank { "schedule" }
                        weatherEnabledState.value = content.weatherEnabled
                        weatherCityState.value = content.weatherCity
                        weatherLabelState.value = content.weatherLabel
                        weatherPayload.value = content.payload?.weather
                        // The corporate footer is shown only on queue and totem screens. The
                        // payload flag overrides the top-level flag when present.
                        footerEnabledState.value = (content.screenType == "queue" || content.screenType == "totem") && (content.payload?.corporateFooterEnabled ?: content.corporateFooterEnabled)
                        footerTitleState.value = content.payload?.corporateFooterTitle ?: "TeleFlow Insight"
                        footerMessageState.value = content.payload?.corporateFooterMessage ?: (if (screenTypeState.value == "totem") "Ao vivo do totem" else "Painel de chamadas ao vivo")
                        footerMessagesState.value = content.payload?.corporateFooterMessages ?: emptyList()
                        // Atualiza cores dos componentes
                        sidebarColor.value = content.payload?.sidebarColor ?: "#1E293B"
                        footerColorPayload.value = content.payload?.footerColor ?: "#1E293B"
                        receptionHeaderTextColor.value = content.payload?.receptionHeaderTextColor ?: "#FFFFFF"
                        receptionFooterTextColor.value = content.payload?.receptionFooterTextColor ?: "#FFFFFF"
                        // Overwrites the orientation set above, preferring the payload value over
                        // the top-level one.
                        requestedOrientation.value =
                            content.payload?.orientation ?: content.orientation
                        weatherLatitude.value = content.payload?.weather?.latitude
                        weatherLongitude.value = content.payload?.weather?.longitude
                        companyNameState.value = content.payload?.companyName ?: content.companyName
                        companyLogoUrlState.value = content.payload?.companyLogoUrl ?: content.companyLogoUrl
                        // Only the payload matching the current screen type is kept; the others
                        // are cleared to null.
                        muralPayload.value = if (content.screenType == "mural") content.payload?.mural else null
                        digitalMenuPayload.value = if (content.screenType == "digital_menu") content.payload?.digitalMenu else null
                        promotionPayloadState.value = if (content.screenType == "promotion") content.payload?.promotion else null
                        queueCallPayload.value = if (content.screenType == "queue") content.payload?.queueCall else null
                        val modulesList = content.payload?.modules
                        val moduleKeys = if (modulesList == null) emptySet<String>() else modulesList.map { it.id }.toSet()
                        val resources = content.payload?.resources
                        // A resource key is its non-blank id, or else its name. Resources with
                        // neither are left out of the key set.
                        val resourceKeys = if (resources == null) emptySet<String>() else resources.mapNotNull { it.id?.toString()?.ifBlank { null } ?: it.name }.toSet()

                        // Rebuilds when the payload hash changed or when the module or media id
                        // sets no longer match the new keys.
                        val shouldRebuildPlaylists = payloadChanged ||
                            modulePlaylist.map { it.id }.toSet() != moduleKeys ||
                            mediaPlaylist.map { it.id }.toSet() != resourceKeys

                        if (shouldRebuildPlaylists) {
                            modulePlaylist.clear()

                            mediaPlaylist.clear()
                            // Totem screens never get a media playlist.
                            if (content.screenType != "totem") {
                                content.payload?.resources?.let { mediaPlaylist.addAll(it) }
                            }

                            // Impede que resets limpem cronômetros que já estão rodando:
                            // apenas telas simples têm o índice de vídeos reiniciado
                            if (content.screenType == "totem" || modulePlaylist.isEmpty()) {
                                // Brings the index back to 0 when the playlist shrank below it, so
                                // it never points past the end.
                                if (mediaPlaylistIndex.value >= mediaPlaylist.size) mediaPlaylistIndex.value = 0
                                if (mediaPlaylistIndex.value < mediaPlaylist.size && lastPayloadHash.value != newPayloadHash) {
                                    mediaPlaylistIndex.value = 0
                                }
                            }
                        }
                    } catch (e: Exception) {

                        message.value = "Sem conexao com a API. Cache local preservado: ${e.message}"
                        // On failure, falls back to the persisted code, keeping the current one if
                        // none is stored.
                        pairingCode.value = activity.deviceManager.getPairingCode() ?: pairingCode.value
                        activity.deviceManager.savePairingData(pairingCode.value,activity.deviceManager.getPlayerData())
                        screenNameState.value = activity.deviceManager.getCompanyName()
                    }
                }
                // Polls every 60 seconds when paired and every 30 seconds while still unpaired.
                delay(if (paired.value) 60_000 else 30_000)
            }
        }

    }
