/*
 * Reads a local queue from a service on the same Wi-Fi subnet and merges it into a queue payload.
 * The company, screen and segment come from DeviceManager. The host is found next: a cached host
 * is re-probed first, and if that fails the /24 subnet is scanned in parallel batches. The queue
 * is then fetched from that host and merged over the base payload. The host found is cached in
 * DeviceManager and cleared when a probe or fetch fails, so the next call scans again.
 */
package br.com.velvovex.player

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * probeHost accepts a host only when the status JSON reports exactly this service name.
 */
private const val LOCAL_SERVICE_NAME = "velvovex-local"
/**
 * Both the status probe and the queue request use this port.
 */
private const val LOCAL_SERVICE_PORT = 47831

class LocalQueueClient(
    context: Context,
    private val deviceManager: DeviceManager
) {
    /**
     * Kept as the application context rather than the caller's Context; it is used only to reach
     * WifiManager.
     */
    private val appContext = context.applicationContext
    private val gson = Gson()

    /**
     * The short timeouts cap each probe at 800 ms. A batch runs in parallel, so a full scan of 8
     * batches (253 hosts / 32) is bounded by roughly 8 call timeouts.
     */
    private val discoveryClient = OkHttpClient.Builder()
        .connectTimeout(250, TimeUnit.MILLISECONDS)
        .readTimeout(400, TimeUnit.MILLISECONDS)
        .writeTimeout(400, TimeUnit.MILLISECONDS)
        .callTimeout(800, TimeUnit.MILLISECONDS)
        .build()

    /**
     * The queue fetch allows longer waits than probing; callTimeout caps the whole request at 2.5
     * s.
     */
    private val queueClient = OkHttpClient.Builder()
        .connectTimeout(800, TimeUnit.MILLISECONDS)
        .readTimeout(1500, TimeUnit.MILLISECONDS)
        .writeTimeout(800, TimeUnit.MILLISECONDS)
        .callTimeout(2500, TimeUnit.MILLISECONDS)
        .build()

    /**
     * Returns null when an id is missing, no host is found, the fetch fails, or ok is not true.
     * Only a failed fetch clears the cached host. The work runs on Dispatchers.IO because OkHttp's
     * execute blocks.
     */
    suspend fun fetchMergedPayload(basePayload: QueueCallPayload?): QueueCallPayload? = withContext(Dispatchers.IO) {
        // Trimming before orEmpty turns both null and whitespace-only values into blanks, which
        // are rejected below.
        val companyId = deviceManager.getCompanyId()?.trim().orEmpty()
        val screenId = deviceManager.getScreenId()?.trim().orEmpty()
        val segment = deviceManager.getSegment()?.trim().orEmpty()

        if (companyId.isBlank() || screenId.isBlank() || segment.isBlank()) {
            return@withContext null
        }

        val host = resolveServiceHost() ?: return@withContext null
        val localPayload = fetchQueue(host, companyId, screenId, segment)

        if (localPayload == null) {
            // fetchQueue returned null on an HTTP error, an exception or an empty body, so the
            // host is dropped and the next call rediscovers it.
            deviceManager.clearLocalServiceHost()
            return@withContext null
        }

        // The service answered but reported failure; the cached host is kept.
        if (localPayload.ok != true) {
            return@withContext null
        }

        return@withContext mergeQueuePayload(basePayload, localPayload)
    }

    private suspend fun resolveServiceHost(): String? {
        // A cached host is trusted only after it passes the same probe used during the scan.
        deviceManager.getLocalServiceHost()?.trim().orEmpty().takeIf { it.isNotBlank() }?.let { cachedHost ->
            if (probeHost(cachedHost)) {
                return cachedHost
            }
            deviceManager.clearLocalServiceHost()
        }

        val localIp = getLocalIpv4Address() ?: return null
        val segments = localIp.split(".")
        if (segments.size != 4) {
            return null
        }

        val subnetPrefix = segments.take(3).joinToString(".")
        // The player's own address is skipped; if the octet does not parse, all 254 hosts stay.
        val ownLastOctet = segments.getOrNull(3)?.toIntOrNull()
        val candidates = (1..254)
            .filter { it != ownLastOctet }
            .map { "$subnetPrefix.$it" }

        // Probe the local subnet in parallel batches of 32 hosts.
        candidates.chunked(32).forEach { batch ->
            val discoveredHost = coroutineScope {
                // All 32 probes in a batch run concurrently, and awaitAll waits for the whole
                // batch. firstOrNull then picks the responder with the lowest octet in list order.
                batch.map { host ->
                    async(Dispatchers.IO) {
                        host.takeIf { probeHost(it) }
                    }
                }.awaitAll().firstOrNull { it != null }
            }

            if (!discoveredHost.isNullOrBlank()) {
                // Caching the host lets later calls skip the scan while the probe keeps passing.
                deviceManager.saveLocalServiceHost(discoveredHost)
                Log.i("LocalQueueClient", "Serviço local encontrado em $discoveredHost:$LOCAL_SERVICE_PORT")
                return discoveredHost
            }
        }

        return null
    }

    /**
     * A host passes only with a 2xx reply, parseable JSON, ok true, a matching service name, and
     * database_available not false (null is accepted). Any exception, including a timeout, counts
     * as failure.
     */
    private fun probeHost(host: String): Boolean {
        val request = Request.Builder()
            .url("http://$host:$LOCAL_SERVICE_PORT/local/status")
            .get()
            .build()

        return try {
            discoveryClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // use is inline, so this returns from probeHost while still closing the
                    // response.
                    return false
                }
                val status = gson.fromJson(response.body?.string().orEmpty(), LocalServiceStatus::class.java)
                status.ok == true && status.service == LOCAL_SERVICE_NAME && status.database_available != false
            }
        } catch (_: Exception) {
            false
        }
    }

    private fun fetchQueue(host: String, companyId: String, screenId: String, segment: String): LocalQueueResponse? {
        // HttpUrl.Builder encodes the query values, so ids with spaces or symbols stay intact.
        val url = HttpUrl.Builder()
            .scheme("http")
            .host(host)
            .port(LOCAL_SERVICE_PORT)
            .addPathSegment("local")
            .addPathSegment("queue")
            .addQueryParameter("company_id", companyId)
            .addQueryParameter("screen_id", screenId)
            .addQueryParameter("segment", segment)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        return try {
            queueClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    Log.w("LocalQueueClient", "Fila local respondeu HTTP ${response.code}: $body")
                    return null
                }
                // Gson yields null for an empty body, which the caller treats as a failed fetch.
                gson.fromJson(body, LocalQueueResponse::class.java)
            }
        } catch (error: Exception) {
            Log.w("LocalQueueClient", "Não foi possível consultar a fila local em $host.", error)
            null
        }
    }

    private fun getLocalIpv4Address(): String? {
        return try {
            val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // The address is packed low byte first. For example, 0x2500A8C0 gives 192.168.0.37.
            val ipAddress = wifiManager.connectionInfo.ipAddress
            // Zero means Wi-Fi has no address, so no scan is attempted.
            if (ipAddress == 0) {
                return null
            }

            listOf(
                ipAddress and 0xFF,
                (ipAddress shr 8) and 0xFF,
                (ipAddress shr 16) and 0xFF,
                (ipAddress shr 24) and 0xFF
            ).joinToString(".")
        } catch (error: Exception) {
            Log.w("LocalQueueClient", "Não foi possível identificar o IP local do Player.", error)
            null
        }
    }

    /**
     * Only state, history and current_call are replaced; every other base payload field is carried
     * over unchanged.
     */
    private fun mergeQueuePayload(basePayload: QueueCallPayload?, localPayload: LocalQueueResponse): QueueCallPayload {
        val attendances = localPayload.attendances.orEmpty()
        // History is ordered newest first by comparing timestamp strings. This is chronological
        // only when all timestamps share one fixed-width format, and records with no timestamp
        // sort last.
        val history = attendances
            .filter { it.status in setOf("called", "in_service", "completed", "no_show") }
            .sortedByDescending { it.last_called_at ?: it.updated_at ?: it.created_at ?: "" }

        // Because history is newest first, this is the most recently called active attendance;
        // completed and no_show entries appear only in history.
        val currentAttendance = history.firstOrNull { it.status == "called" || it.status == "in_service" }
        val currentSequence = currentAttendance?.let(::buildSequence)

        // The instruction text falls back from the base current call, to the base state, to the
        // base settings.
        val currentCall = currentAttendance?.let {
            QueueCallCurrentCall(
                it.number,
                it.code,
                it.destination_name,
                currentSequence,
                it.status,
                it.last_called_at ?: it.updated_at,
                QueueCallCurrentCategory(null, it.category_name, it.category_color),
                QueueCallCurrentDestination(null, it.destination_name, null),
                basePayload?.current_call?.instruction_text
                    ?: basePayload?.state?.instruction_text
                    ?: basePayload?.settings?.instruction_text
            )
        }

        // These copy arguments are positional and follow QueueCallState's parameter order, so
        // reordering that constructor would put these values into other fields.
        val baseState = basePayload?.state ?: QueueCallState()
        val state = if (currentAttendance == null) {
            // No active call: clear the current fields and mark the state as waiting.
            baseState.copy(
                null, null, null, null,
                "waiting",
                null, null, null, null, null, null, null
            )
        } else {
            baseState.copy(
                currentAttendance.number,
                currentAttendance.code,
                currentAttendance.destination_name,
                currentSequence,
                currentAttendance.status,
                currentAttendance.last_called_at ?: currentAttendance.updated_at,
                null,
                currentAttendance.category_name,
                currentAttendance.category_color,
                null,
                currentAttendance.destination_name,
                null
            )
        }

        // Each entry, including the active one, gets its own sequence, derived the same way as the
        // current call's.
        val historyItems = history.map {
            QueueCallHistoryItem(
                it.id,
                it.number,
                it.code,
                it.destination_name,
                it.status,
                buildSequence(it),
                it.last_called_at ?: it.updated_at,
                null,
                it.category_name,
                it.category_color,
                null,
                it.destination_name,
                null,
                basePayload?.settings?.instruction_text
            )
        }

        // Without a base payload, a default QueueCallPayload receives the local data.
        return (basePayload ?: QueueCallPayload()).copy(
            state = state,
            history = historyItems,
            current_call = currentCall
        )
    }

    /**
     * The sequence is deterministic for the same record and changes when call_count or a timestamp
     * changes, for example on a re-call. Null fields join as the text "null".
     */
    private fun buildSequence(attendance: LocalQueueAttendance): String {
        val seed = listOf(
            attendance.id,
            attendance.event_uuid,
            attendance.last_called_at,
            attendance.updated_at,
            attendance.call_count
        ).joinToString("|")

        return kotlin.math.abs(seed.hashCode()).toString()
    }
}
