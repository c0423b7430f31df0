/*
 * Pairs the player with the API and then starts its background work. A stored code is rechecked
 * with getPlayerStatus; without one, the device registers and saves the code it gets back. Both
 * paths write progress text to message and failures to isError. Once a code exists, status is
 * polled every five seconds until paired, and only then are heartbeatLoop and syncLoop launched in
 * scope. Those loops share the same Compose state holders, so the UI sees every update.
 */
package br.com.velvovex.player

import android.os.Build
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Suspends until pairing is confirmed, so it must run in a coroutine that may wait indefinitely.
 * Most parameters are not read here and are only handed on to syncLoop.
 */
suspend fun runPairingLoop(
    activity: MainActivity,
    scope: CoroutineScope,
    pairingCode: MutableState<String>,
    message: MutableState<String>,
    paired: MutableState<Boolean>,
    screenNameState: MutableState<String>,
    isError: MutableState<Boolean>,
    cachedResourceHashes: SnapshotStateList<String>,
    updateManager: UpdateManager,
    executionQueue: SnapshotStateList<UnifiedItem>,
    lastPayloadHash: MutableState<String>,
    cacheManager: MediaCacheManager,
    screenTypeState: MutableState<String>,
    weatherEnabledState: MutableState<Boolean>,
    weatherCityState: MutableState<String>,
    weatherLabelState: MutableState<String>,
    weatherPayload: MutableState<ScreenWeather?>,
    footerEnabledState: MutableState<Boolean>,
    footerTitleState: MutableState<String>,
    footerMessageState: MutableState<String>,
    footerMessagesState: MutableState<List<CorporateFooterMessage>>,
    sidebarColor: MutableState<String>,
    footerColor: MutableState<String>,
    receptionHeaderTextColor: MutableState<String>,
    receptionFooterTextColor: MutableState<String>,
    weatherLatitude: MutableState<String>,
    weatherLongitude: MutableState<String>,
    companyNameState: MutableState<String>,
    companyLogoUrlState: MutableState<String>,
    muralPayload: MutableState<MuralPayload?>,
    digitalMenuPayload: MutableState<DigitalMenuPayload?>,
    promotionPayloadState: MutableState<PromotionPayload?>,
    queueCallPayload: MutableState<QueueCallPayload?>,
    requestedOrientation: MutableState<String>,
    horoscopeSignModules: SnapshotStateList<PlayerModule>,
    playerModules: SnapshotStateList<PlayerModule>,
    currentHoroscopeSignIndex: MutableIntState,
    currentModuleIndex: MutableIntState,
    currentIndex: MutableIntState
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
                // When a stored code exists but the API is unreachable, paired is forced to true.
                // This skips the polling loop and starts heartbeat and sync right away, so
                // previously cached content can be recovered offline.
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
                        PlayerVersion.NAME,
                        null
                    )
                )
                // Prefers the top-level pairing_code and falls back to the one inside player. For
                // example, a null top-level value with player.pairing_code "AB12" gives "AB12"; if
                // both are null, the result is the empty string, which leads to the error branch.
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

        // Reached with an empty code only after registration failed or returned no code. In that
        // case no loop is started and the error message stays on screen.
        if (pairingCode.value.isEmpty()) return

        // The only exit is paired becoming true. Failed requests are ignored and retried after the
        // next five-second delay.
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

        // Launched as a separate coroutine so it runs alongside the sync loop. It lives on after
        // this function returns and ends when scope is cancelled.
        scope.launch {
            heartbeatLoop(activity, pairingCode, paired)
        }

        scope.launch {
            // Also receives paired, isError and message, so syncing can keep reporting its status
            // through the same state the pairing screen uses.
            syncLoop(
                cachedResourceHashes, updateManager, activity, scope, executionQueue, pairingCode,
                lastPayloadHash, cacheManager, screenNameState, screenTypeState, weatherEnabledState,
                weatherCityState, weatherLabelState, weatherPayload, footerEnabledState,
                footerTitleState, footerMessageState, footerMessagesState, sidebarColor,
                footerColor, receptionHeaderTextColor, receptionFooterTextColor,
                weatherLatitude, weatherLongitude, companyNameState, companyLogoUrlState,
                muralPayload, digitalMenuPayload, promotionPayloadState, queueCallPayload,
                requestedOrientation, paired, horoscopeSignModules, playerModules,
                currentHoroscopeSignIndex, currentModuleIndex, currentIndex, isError, message
            )
        }
    }
