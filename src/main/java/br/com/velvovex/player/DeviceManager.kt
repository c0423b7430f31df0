/*
 * Keeps the player's pairing data, screen details, queue-call context, sync hashes and local host
 * in one private SharedPreferences file. It also reads free storage and Wi-Fi strength from the
 * device. Pairing, screen and queue-call context writes use commit, so they reach disk before
 * returning. Hashes, the host and the JSON payload are written with asynchronous apply. isPaired
 * is derived from the stored pairing code rather than kept as its own flag.
 */
package br.com.velvovex.player

import android.content.Context
import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.os.StatFs
import android.util.Log
import androidx.core.content.edit
import com.google.gson.Gson

/**
 * Process-wide singleton over the "velvovex_prefs" file. Obtain it through getInstance.
 */
class DeviceManager private constructor(private val context: Context) {

    private val prefs: SharedPreferences =
            context.applicationContext.getSharedPreferences(
                    "velvovex_prefs",
                    Context.MODE_PRIVATE
            )

    /**
     * This is true only when a non-blank pairing code is stored, so an empty or whitespace code
     * counts as unpaired.
     */
    val isPaired: Boolean
        get() = !getPairingCode().isNullOrBlank()

    fun getPairingCode(): String? = prefs.getString("pairing_code", null)

    /**
     * With a null player, only the code is written and earlier player and screen fields stay as
     * they were. Screen id and name are also written by saveScreenInfo and saveQueueCallContext,
     * so the last writer wins.
     */
    fun savePairingData(code: String, player: Player?) {
        Log.d("DeviceManager", "Salvando pareamento: $code")
        prefs.edit(commit = true) {
            putString("pairing_code", code)

            player?.let {
                putString("player_id", it.id)
                putString("player_name", it.name)
                putString("screen_id", it.screen_id)
                putString("screen_name", it.screen_name)
            }
        }
    }

    /** Salva as informações da tela (id, orientação, nome e tipo). */
    fun saveScreenInfo(screen: ScreenInfo?) {
        if (screen == null) return

        // putString with a null value removes the key, so a null field in screen erases whatever
        // was stored before.
        prefs.edit(commit = true) {
            putString("screen_id", screen.id)
            putString("screen_orientation", screen.orientation)
            putString("screen_name", screen.name)
            putString("screen_type", screen.type)
        }
    }

    /** Persiste o contexto do Chamador: tela, empresa e segmento. */
    fun saveQueueCallContext(payload: QueueCallPayload?) {
        // Does nothing when either the payload or its settings is null. profile_key is stored
        // under the segment key, which getSegment reads back.
        val settings = payload?.settings ?: return

        prefs.edit(commit = true) {
            putString("screen_id", settings.screen_id)
            putString("company_id", settings.company_id)
            putString("segment", settings.profile_key)
        }
    }

    /**
     * Falls back to landscape whenever the key is absent, including after a null orientation
     * removed it.
     */
    fun getOrientation(): String? = prefs.getString("screen_orientation", "landscape")

    fun getPlayerName(): String? = prefs.getString("player_name", null)
    fun getScreenId(): String? = prefs.getString("screen_id", null)
    fun getScreenName(): String? = prefs.getString("screen_name", null)
    fun getScreenType(): String? = prefs.getString("screen_type", null)
    fun getCompanyId(): String? = prefs.getString("company_id", null)
    fun getSegment(): String? = prefs.getString("segment", null)

    /** Persiste o host do Chamador local. Valores em branco são ignorados. */
    fun saveLocalServiceHost(host: String) {
        // The value is trimmed before saving, so " abc " is stored as "abc".
        val normalizedHost = host.trim()
        if (normalizedHost.isBlank()) return
        prefs.edit().putString("local_service_host", normalizedHost).apply()
    }

    fun getLocalServiceHost(): String? = prefs.getString("local_service_host", null)

    fun clearLocalServiceHost() {
        prefs.edit().remove("local_service_host").apply()
    }

    /** Salva o payload completo do Chamador em JSON. */
    fun saveQueueCallPayload(payload: QueueCallPayload?) {
        if (payload == null) return

        try {
            // If serialization fails, the error is logged and any earlier saved JSON stays
            // untouched.
            val payloadJson = Gson().toJson(payload)
            prefs.edit().putString("queue_call_payload_json", payloadJson).apply()
        } catch (error: Exception) {
            Log.e("DeviceManager", "Não foi possível salvar o payload do Chamador.", error)
        }
    }

    /** Recupera o último payload salvo do Chamador, se existir. */
    fun getQueueCallPayload(): QueueCallPayload? {
        val payloadJson = prefs.getString("queue_call_payload_json", null)
        if (payloadJson.isNullOrBlank()) return null

        return try {
            // Returns null when the value is missing, blank or unparseable, so callers must handle
            // an absent payload.
            Gson().fromJson(payloadJson, QueueCallPayload::class.java)
        } catch (error: Exception) {
            Log.e("DeviceManager", "Não foi possível recuperar o payload do Chamador.", error)
            null
        }
    }

    /** Retorna o hash do último payload salvo. */
    fun getLastPayloadHash(): String? = prefs.getString("last_payload_hash", null)

    /** Atualiza o hash do último payload. Valores em branco são ignorados. */
    fun saveLastPayloadHash(hash: String?) {
        // A null or blank hash keeps the previous value instead of clearing it.
        if (hash.isNullOrBlank()) return
        prefs.edit().putString("last_payload_hash", hash).apply()
    }

    /** Recupera os hashes de recursos salvos neste aparelho. */
    fun getCachedResourceHashes(): List<String> {
        // The hashes are stored as one comma-joined string. For example, "a, b,,c" reads back as
        // [a, b, c], and a missing key yields an empty list.
        val rawValue = prefs.getString("cached_resource_hashes", "") ?: ""
        return rawValue.split(",")
                .map { it.trim() }
                .filter { it.isNotBlank() }
    }

    /** Persiste os hashes informados, sem duplicados. */
    fun saveCachedResourceHashes(hashes: List<String>) {
        // distinct keeps first occurrences in order, so [a, b, a] is saved as "a,b". An empty list
        // stores an empty string, which reads back as no hashes.
        prefs.edit()
                .putString(
                        "cached_resource_hashes",
                        hashes.distinct().joinToString(",")
                )
                .apply()
    }

    fun clearPairingData() {
        // clear removes every key in the file, not only the pairing code. Screen info, hashes, the
        // local host and the saved payload are erased too.
        prefs.edit(commit = true) { clear() }
    }

    fun getStorageFreeGB(): Long {
        return try {
            // Available bytes are divided by 1024^3 using integer division, so 1.9 GiB free
            // reports 1. Any failure reports 0.
            val stat = StatFs(context.filesDir.path)
            (stat.blockSizeLong * stat.availableBlocksLong) / (1024 * 1024 * 1024)
        } catch (e: Exception) {
            0
        }
    }

    fun getWifiSignalStrength(): Int {
        return try {
            val wifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as
                            WifiManager
            val wifiInfo = wifiManager.connectionInfo
            // Maps the current connection's RSSI onto levels 0 to 99. An exception returns 0, the
            // same value as the weakest level.
            WifiManager.calculateSignalLevel(wifiInfo.rssi, 100)
        } catch (e: Exception) {
            0
        }
    }

    companion object {
        /**
         * Volatile, so a thread reading outside the lock sees a fully constructed instance.
         */
        @Volatile private var INSTANCE: DeviceManager? = null

        /**
         * The unlocked read skips synchronization once the instance exists. The second check
         * inside the lock stops two threads from each building one. The context from the first
         * call is kept, and later contexts are ignored.
         */
        fun getInstance(context: Context): DeviceManager {
            return INSTANCE
                    ?: synchronized(this) {
                        INSTANCE ?: DeviceManager(context).also { INSTANCE = it }
                    }
        }
    }
}
