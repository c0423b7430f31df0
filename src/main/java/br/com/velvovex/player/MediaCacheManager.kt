/*
 * Caches remote media as files in a media_cache folder under the app's files directory, and maps
 * URLs back to those files. Lookup, download and cleanup all rely on the same URL-to-name mapping
 * in generateFileName. downloadMedia makes a blocking OkHttp call, so it cannot run on Android's
 * main thread.
 */
package br.com.velvovex.player

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request

class MediaCacheManager(private val context: Context) {
    private val mediaDir: File = File(context.filesDir, "media_cache").apply {
        if (!exists()) mkdirs()
    }
    private val client = OkHttpClient()

    fun getLocalPath(url: String?): String? {
        if (url.isNullOrBlank()) return null
        val fileName = generateFileName(url)
        val file = File(mediaDir, fileName)
        return if (file.exists()) file.absolutePath else null
    }

    fun getLocalPathForResource(resource: PlayerResource?): String? {
        // url wins over file_url, and an empty but non-null url is still used, so getLocalPath
        // then returns null.
        val url = resource?.url ?: resource?.file_url
        return getLocalPath(url)
    }

    fun downloadResource(resource: PlayerResource?): Boolean {
        val url = resource?.url ?: resource?.file_url
        return downloadMedia(url)
    }

    fun downloadMedia(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val fileName = generateFileName(url)
        val file = File(mediaDir, fileName)
        
        if (file.exists()) return true // Já em cache

        Log.d("MediaCacheManager", "Baixando mídia: $url")
        return try {
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            // A failed HTTP status returns false without creating the file.
            if (!response.isSuccessful) {
                response.close()
                return false
            }
            response.body?.byteStream()?.use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }
            Log.d("MediaCacheManager", "Download concluído: $fileName")
            true
        } catch (e: Exception) {
            Log.e("MediaCacheManager", "Erro ao baixar $url: ${e.message}")
            // Removes a partly written file so the exists check above won't treat it as cached.
            if (file.exists()) file.delete()
            false
        }
    }

    /**
     * For example, a URL ending in /clip.mp4 becomes its hashCode, an underscore, then clip.mp4.
     * The hash part can be negative.
     */
    private fun generateFileName(url: String): String {
        // Nome baseado no hash da URL + último segmento do caminho
        return "${url.hashCode()}_${url.substringAfterLast("/")}"
    }

    /**
     * Deletes each cached file whose name none of the given URLs maps to, so an empty list clears
     * the whole folder.
     */
    fun cleanupOldCache(currentUrls: List<String>) {
        val currentFileNames = currentUrls.map { generateFileName(it) }.toSet()
        mediaDir.listFiles()?.forEach { file ->
            if (file.name !in currentFileNames) {
                Log.d("MediaCacheManager", "Removendo mídia antiga do cache: ${file.name}")
                file.delete()
            }
        }
    }
}
