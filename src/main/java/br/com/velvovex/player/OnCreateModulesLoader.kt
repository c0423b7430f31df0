/*
 * Fetches content for each incoming player module and publishes the usable results into Compose
 * snapshot lists, keeping the playback indexes on sensible entries. The composable starts
 * applyModules inside a LaunchedEffect keyed on the incoming list, so a new list cancels the
 * running fetch and starts another. Modules without usable content are dropped, and the horoscope
 * module becomes per-sign entries on some screen types. The shared lists are rewritten only when a
 * key/title/content signature changes.
 */
package br.com.velvovex.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CancellationException

@Composable
internal fun OnCreateModulesLoader(
    newModules: List<PlayerModule>,
    sync: SyncResponse,
    horoscopeSignModules: SnapshotStateList<PlayerModule>,
    playerModules: SnapshotStateList<PlayerModule>,
    currentHoroscopeSignIndex: MutableIntState,
    currentModuleIndex: MutableIntState
) {
    LaunchedEffect(newModules) {
        applyModules(newModules, sync, horoscopeSignModules, playerModules, currentHoroscopeSignIndex, currentModuleIndex)
    }
}

suspend fun applyModules(
    incomingModules: List<PlayerModule>,
    syncResponse: SyncResponse,
    horoscopeSignModules: SnapshotStateList<PlayerModule>,
    playerModules: SnapshotStateList<PlayerModule>,
    currentHoroscopeSignIndex: MutableIntState,
    currentModuleIndex: MutableIntState
) {
    // Null parts become empty, so a module with only a key gives "key||".
    fun sig(m: PlayerModule) = listOf(
        m.key ?: "",
        m.content?.title ?: "",
        m.content?.content ?: ""
    ).joinToString("|")

    // Modules with a null or blank key are dropped before any request.
    val moduleResults = incomingModules.mapNotNull { module ->
        val key = module.key?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val screenType = syncResponse.screen?.type

        // Horoscope individual por signo somente em sala de espera/TV corporativa.
        if ((screenType == "reception" || screenType == "corporate_tv") && key == "horoscope") {
            val signs = listOf(
                "aries", "taurus", "gemini", "cancer", "leo", "virgo",
                "libra", "scorpio", "sagittarius", "capricorn", "aquarius", "pisces"
            )

            // The twelve signs are fetched one after another, and a failed or empty sign is
            // skipped.
            val signModules = signs.mapNotNull { sign ->
                try {
                    val data = RetrofitClient.api.getModuleContent("horoscope-$sign")
                    if (!data.content.isNullOrBlank()) {
                        module.copy(key = "horoscope-$sign", name = data.title ?: module.name, content = data)
                    } else null
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the LaunchedEffect stops the loop instead of
                    // being swallowed.
                    throw e
                } catch (_: Exception) { null }
            }

            if (signModules.isNotEmpty()) {
                val oldHoroscopeSigs = horoscopeSignModules.map { sig(it) }
                val newHoroscopeSigs = signModules.map { sig(it) }
                if (oldHoroscopeSigs != newHoroscopeSigs) {
                    horoscopeSignModules.clear()
                    horoscopeSignModules.addAll(signModules)
                    // Keeps the sign index in range for a shorter list: index 11 with 10 signs
                    // becomes 1.
                    currentHoroscopeSignIndex.intValue = currentHoroscopeSignIndex.intValue % horoscopeSignModules.size
                }
                // Only the current sign fills the horoscope slot in the player list.
                val currentSign = signModules[currentHoroscopeSignIndex.intValue % signModules.size]
                return@mapNotNull currentSign
            }
            // When no sign has content, the horoscope module is left out entirely.
            return@mapNotNull null
        }

        try {
            val data = RetrofitClient.api.getModuleContent(key)
            // Novidades/Feed: usa title como conteúdo visual, não exige campo content.
            if (key == "feed" && !data.title.isNullOrBlank()) return@mapNotNull module.copy(content = data)
            val content = data.content?.trim()
            // Placeholder text counts as missing content, so that module is dropped.
            if (!content.isNullOrBlank() && !content.contains("Conteúdo temporariamente indisponível", ignoreCase = true)) {
                module.copy(content = data)
            } else null
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) { null }
    }

    val oldSig = playerModules.map { sig(it) }
    val newSig = moduleResults.map { sig(it) }
    // Leaving an unchanged list alone avoids disturbing the current position.
    if (oldSig != newSig) {
        // The current key is read before clear so the same module can be found again.
        val currentKey = playerModules.getOrNull(currentModuleIndex.intValue)?.key
        playerModules.clear()
        playerModules.addAll(moduleResults)
        val preservedIndex = if (currentKey != null) playerModules.indexOfFirst { it.key == currentKey } else -1
        // Example: at index 5, with the key gone and 3 modules left, the index becomes 5 % 3 = 2.
        currentModuleIndex.intValue = if (playerModules.isEmpty()) 0 else if (preservedIndex >= 0) preservedIndex else currentModuleIndex.intValue % playerModules.size
    }
}
