package br.com.velvovex.player

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

/**
 * Worker executado pelo WorkManager que realiza o ciclo completo de sincronização
 * dispositivo → servidor:
 *
 *  1. Enviar Heartbeat (avisa o servidor que o dispositivo está vivo)
 *  2. Sincronizar player (recebe as playlists atualizadas)
 *  3. Baixar mídias novas e limpar o cache de mídias obsoletas
 */
class SyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {

    private val deviceManager = DeviceManager.getInstance(appContext)

    override suspend fun doWork(): Result {
        val code = deviceManager.getPairingCode()
        if (code.isNullOrBlank()) {
            // Player não pareado: nada a sincronizar. Não é falha.
            return Result.success()
        }

        val cacheManager = MediaCacheManager(applicationContext)
        Log.d(TAG, "Iniciando sincronização em background...")

        return try {
            val metrics = applicationContext.resources.displayMetrics
            val config = applicationContext.resources.configuration

            // 1. Heartbeat — informa o estado do dispositivo ao servidor.
            val heartbeat = RetrofitClient.api.sendHeartbeat(
                code,
                HeartbeatRequest(
                    storage_free_gb = deviceManager.getStorageFreeGB(),
                    wifi_signal = deviceManager.getWifiSignalStrength(),
                    screen_width_px = metrics.widthPixels,
                    screen_height_px = metrics.heightPixels,
                    screen_width_dp = config.screenWidthDp,
                    screen_height_dp = config.screenHeightDp,
                    density = metrics.density,
                    density_dpi = metrics.densityDpi,
                    font_scale = config.fontScale,
                ),
            )
            // The heartbeat's player data is saved before the sync, so it persists even if the
            // sync call fails.
            deviceManager.savePairingData(code, heartbeat.player)

            // 2. Sync — baixa as playlists atuais.
            val sync = RetrofitClient.api.syncPlayer(code)
            // player may be null in the sync response. Only then is the heartbeat's data left in
            // place.
            sync.player?.let { deviceManager.savePairingData(code, it) }

            // 3. Cache de mídia — baixar novos, remover os que saíram da playlist.
            val allMedia = sync.playlists
                .orEmpty()
                .flatMap { it.items.orEmpty() }
                .mapNotNull { it.file_url }

            // Downloads run one at a time. If any download throws, the remaining downloads and the
            // cleanup are skipped, and the run ends in retry.
            allMedia.forEach { url -> cacheManager.downloadMedia(url) }
            // allMedia is empty when there are no playlists or no item has a file_url. It is still
            // passed to cleanup.
            cacheManager.cleanupOldCache(allMedia)

            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "Erro na sincronização: ${e.message}")
            // Only a 404 clears the pairing. Every other failure, including other HTTP codes and
            // network errors, keeps the pairing and just retries. The 404 case still returns retry
            // too.
            if (e is HttpException && e.code() == 404) {
                // Player não encontrado no servidor: desfaz o pareamento local.
                deviceManager.clearPairingData()
            }
            // retry() = WorkManager re-agenda conforme o backoff configurado.
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "SyncWorker"
        private const val WORK_NAME = "SyncWorker"

        /**
         * Agenda o trabalho periódico em background. Idempotente: se já está
         * agendado, [ExistingPeriodicWorkPolicy.KEEP] preserva o original.
         *
         * Android impõe intervalo mínimo de 15 minutos para PeriodicWorkRequest.
         */
        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Exponential backoff starting at 30 seconds doubles the wait after each retry, giving
            // 30 s, 60 s, 120 s and so on.
            val request = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }

        /** Dispara um sync imediato. */
        fun startNow(context: Context) {
            // This has no network constraint and is not unique, so it can run offline or alongside
            // the periodic run.
            val request = OneTimeWorkRequestBuilder<SyncWorker>().build()
            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
