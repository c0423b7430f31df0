package br.com.velvovex.player.host

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import br.com.velvovex.player.DeviceManager
import br.com.velvovex.player.MainActivity
import java.io.File
import java.io.PrintStream
import java.net.InetAddress
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWifiInfo

/**
 * The host's part of a run on this machine, where Robolectric stands in for the Android TV box:
 * it gives the device a loopback Wi-Fi address, starts WorkManager as the system does from the
 * manifest, opens MainActivity (or, with -Dplayer.boot=true, sends the boot broadcast and opens
 * the activity that BootReceiver starts, with -Dplayer.code as the code the device was paired with
 * before it rebooted), runs the main looper in real time for -Dplayer.seconds,
 * saves what the screen shows to target/player-screen.png every 5 s, writes the player's log to
 * target/player-log.txt and reports the activities the player starts (the update installer). Run it with host/run.sh (see README.md).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PlayerHost {

    private var controller: ActivityController<MainActivity>? = null

    @Test
    fun run() {
        ShadowLog.stream = PrintStream(File("target/player-log.txt"))
        val app = ApplicationProvider.getApplicationContext<Application>()
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(System.getProperty("player.wifiAddress", "127.0.0.2")))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // A device paired before it rebooted keeps its code in its storage.
        System.getProperty("player.code").takeUnless { it.isNullOrBlank() }?.let {
            DeviceManager.getInstance(app).savePairingData(it, null)
        }

        if (System.getProperty("player.boot") == "true") {
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
            println("host: boot broadcast sent")
        } else {
            open(Intent(app, MainActivity::class.java))
        }

        val looper = shadowOf(Looper.getMainLooper())
        var last = System.currentTimeMillis()
        val end = last + System.getProperty("player.seconds", "60").toLong() * 1000
        var nextShot = last
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            val now = System.currentTimeMillis()
            looper.idleFor(Duration.ofMillis(now - last))
            last = now
            shadowOf(app).nextStartedActivity?.let { intent ->
                if (intent.component?.className == MainActivity::class.java.name) {
                    println("host: the player starts MainActivity ($intent)")
                    controller?.pause()?.stop()?.destroy()
                    open(intent)
                } else {
                    println("host: the player starts an activity: $intent data=${intent.data} type=${intent.type} flags=0x${Integer.toHexString(intent.flags)}")
                }
            }
            if (now >= nextShot) {
                nextShot = now + 5000
                snapshot()
            }
        }
        snapshot()
    }

    private fun open(intent: Intent) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun snapshot() {
        val activity = controller?.get() ?: return
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/player-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(
            "host: screen saved to target/player-screen.png; code=${activity.pairingCode.value} " +
                "paired=${activity.paired.value} type=${activity.screenType.value} " +
                "queue=${activity.executionQueue.size} item=${activity.currentIndex.intValue} " +
                "message=${activity.message.value}"
        )
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(PlayerHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
