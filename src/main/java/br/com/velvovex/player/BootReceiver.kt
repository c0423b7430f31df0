/*
 * Reacts to boot, quick-boot, reboot and package-replaced broadcasts. It schedules the background
 * sync through SyncWorker and also starts it at once. Eight seconds later it opens the app's
 * launcher activity from the main thread. Any other action returns without doing anything.
 */
package br.com.velvovex.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A null action becomes an empty string, which matches none of the accepted actions, so
        // the receiver exits.
        val action = intent.action ?: ""

        Log.d("BootReceiver", "Evento recebido: $action")

        val shouldStart =
                action == Intent.ACTION_BOOT_COMPLETED ||
                action == "android.intent.action.LOCKED_BOOT_COMPLETED" ||
                action == Intent.ACTION_MY_PACKAGE_REPLACED ||
                action == "android.intent.action.QUICKBOOT_POWERON" ||
                action == "com.htc.intent.action.QUICKBOOT_POWERON" ||
                action == Intent.ACTION_REBOOT

        if (!shouldStart) return

        try {
            // Agenda e executa a sincronização imediatamente em background
            SyncWorker.schedule(context)
            SyncWorker.startNow(context)

            // Abre o app após 8 segundos
            Handler(Looper.getMainLooper()).postDelayed({
                // The delayed block runs after onReceive has returned. Its failures are caught
                // here, because the outer try only covers scheduling and posting.
                try {
                    val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                    if (launchIntent != null) {
                        // NEW_TASK is required because a receiver's context is not an activity.
                        // CLEAR_TOP and SINGLE_TOP bring an existing instance forward instead of
                        // stacking a new one.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        context.startActivity(launchIntent)
                        Log.d("BootReceiver", "VelvoVex Player iniciado após boot/update.")
                    } else {
                        Log.e("BootReceiver", "LaunchIntent nulo.")
                    }
                } catch (e: Exception) {
                    Log.e("BootReceiver", "Erro ao iniciar MainActivity após atraso", e)
                }
            }, 8000)

        } catch (e: Exception) {
            Log.e("BootReceiver", "Erro no BootReceiver", e)
        }
    }
}
