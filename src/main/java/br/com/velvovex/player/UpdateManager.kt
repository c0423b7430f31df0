/*
 * Downloads an update package described by a PlayerUpdateInfo, checks it and opens the system
 * installer for it. handleUpdate refuses a second run through a flag shared by all instances, then
 * does the work on a new thread: it normalizes the URL, downloads into the app's private updates
 * folder, checks the package name, and starts the installer through a FileProvider content URI.
 * Each path after the flag is set clears it again, whether by an error branch, the catch or the
 * end of installApk. Progress is reported through show.
 */
package br.com.velvovex.player

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request

class UpdateManager(private val activity: Activity) {

    private val client = OkHttpClient()
    /**
     * The folder is created at construction, and the file name is fixed, so each download replaces
     * the previous file.
     */
    private val updateDir = File(activity.filesDir, "updates").apply { if (!exists()) mkdirs() }
    private val apkFile = File(updateDir, "velvovex-player-update.apk")

    /**
     * Posts to the UI thread because show is called from the worker thread.
     */
    private fun show(message: String) {
        activity.runOnUiThread {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }

    fun handleUpdate(update: PlayerUpdateInfo?) {
        // Comparing with true makes a null available flag count as no update.
        if (update == null || update.available != true) return

        // The flag lives in the companion, so an update started by another UpdateManager also
        // blocks this one.
        if (updateRunning) {
            Log.d("UpdateManager", "Atualização já em andamento. Ignorando novo comando.")
            show("VelvoVex: atualização já está em andamento")
            return
        }

        // Set before the thread starts, so a call arriving during the download is refused.
        updateRunning = true

        Thread {
            val url = normalizeApkUrl(update.apk_url)

            // A null, empty or whitespace-only apk_url ends up blank here.
            if (url.isBlank()) {
                Log.w("UpdateManager", "Update disponível, mas apk_url vazio.")
                show("VelvoVex: erro: link da atualização vazio")
                updateRunning = false
                return@Thread
            }

            try {
                Log.d("UpdateManager", "Atualização disponível: ${update.latest_version} url=$url")
                show("VelvoVex: atualização ${update.latest_version} disponível")

                show("VelvoVex: baixando atualização...")
                downloadApk(url)

                // A null response body writes no file, which this check catches, as it does a
                // zero-byte file.
                if (!apkFile.exists() || apkFile.length() <= 0L) {
                    Log.e("UpdateManager", "APK inválido após download.")
                    show("VelvoVex: erro: APK inválido")
                    updateRunning = false
                    return@Thread
                }

                // A package mismatch also deletes the downloaded file.
                if (!isPackageOfThisApp(apkFile)) {
                    Log.e("UpdateManager", "APK baixado não corresponde ao pacote ${activity.packageName}.")
                    show("VelvoVex: erro: APK inválido")
                    cleanup()
                    updateRunning = false
                    return@Thread
                }

                show("VelvoVex: confirme Instalar na próxima tela")
                installApk(apkFile)
            } catch (e: Exception) {
                Log.e("UpdateManager", "Erro no fluxo de atualização: ${e.javaClass.simpleName}: ${e.message}", e)
                show("VelvoVex: erro ao atualizar: ${e.javaClass.simpleName}")
                cleanup()
                updateRunning = false
            }
        }.start()
    }

    /**
     * For example, " /p.apk " is trimmed and then prefixed with the fixed https host. Any other
     * value, such as "p.apk", is returned unchanged and makes OkHttp's url() throw, which
     * handleUpdate catches.
     */
    private fun normalizeApkUrl(raw: String?): String {
        val value = raw?.trim().orEmpty()

        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value
        }

        // Relative paths are resolved against the update server
        if (value.startsWith("/")) {
            return "https://updates.example$value"
        }

        return value
    }

    private fun downloadApk(url: String) {
        // Deleting first means a stale file from an earlier attempt cannot pass the checks in
        // handleUpdate.
        cleanup()
        Log.d("UpdateManager", "Baixando APK: $url")
        show("VelvoVex: download iniciado")

        val request = Request.Builder()
            .url(url)
            .build()

        // execute() blocks until the response arrives, which is why this runs on the worker
        // thread.
        val response = client.newCall(request).execute()
        // Any non-2xx status is thrown with its code.
        if (!response.isSuccessful) {
            response.close()
            throw IllegalStateException("Falha ao baixar APK: HTTP ${response.code}")
        }

        response.body?.byteStream()?.use { input ->
            FileOutputStream(apkFile).use { output ->
                input.copyTo(output)
            }
        }

        Log.d("UpdateManager", "APK baixado: ${apkFile.absolutePath} (${apkFile.length()} bytes)")
        show("VelvoVex: download concluído")
    }

    // The installer only accepts an update of this package when it carries the same signing key
    private fun isPackageOfThisApp(file: File): Boolean {
        // Returns null for an archive that cannot be parsed, and null never equals the package
        // name.
        val info = activity.packageManager.getPackageArchiveInfo(file.absolutePath, 0)
        return info?.packageName == activity.packageName
    }

    /**
     * Produces text such as "v1.2 code 12" and never throws, because read errors are turned into
     * text.
     */
    private fun describeApk(file: File): String {
        return try {
            val pm = activity.packageManager
            val info = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_ACTIVITIES)

            val name = info?.versionName ?: "desconhecida"
            // longVersionCode exists only from API 28, so older devices use the deprecated int
            // code.
            val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info?.longVersionCode?.toString() ?: "?"
            } else {
                @Suppress("DEPRECATION")
                info?.versionCode?.toString() ?: "?"
            }

            "v$name code $code"
        } catch (e: Exception) {
            "erro ao ler APK: ${e.javaClass.simpleName}"
        }
    }

    private fun installApk(file: File) {
        val apkDescription = describeApk(file)

        Log.d("UpdateManager", "Iniciando instalação do APK: $apkDescription")
        show("VelvoVex: APK baixado: $apkDescription")
        show("VelvoVex: selecione Instalar e depois abra o Player novamente")

        // getUriForFile throws unless a FileProvider with this authority covers the updates
        // folder.
        val uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.fileprovider",
            file
        )

        Log.d("UpdateManager", "APK URI: $uri")
        Log.d("UpdateManager", "APK path: ${file.absolutePath} size=${file.length()}")

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the installer read the private file through the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        activity.startActivity(intent)

        // IMPORTANTE:
        // Não deletamos aqui.
        // A limpeza fica para cleanup() ou para o próximo download.
        updateRunning = false
    }

    /**
     * Exceptions are swallowed and a failed delete is ignored.
     */
    fun cleanup() {
        try {
            if (apkFile.exists()) {
                apkFile.delete()
            }
        } catch (_: Exception) {
        }
    }

    companion object {
        /**
         * Volatile so the worker thread's writes are seen by calls on the UI thread.
         */
        @Volatile
        private var updateRunning = false
    }
}
