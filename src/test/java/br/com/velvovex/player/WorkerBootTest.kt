/*
 * Tests the background side: SyncWorker run through a test WorkManager, its periodic schedule, and
 * the boot receiver. The worker is started with startNow and found by its class-name tag. The boot
 * test checks the delayed launcher start by moving the main looper clock.
 */
package br.com.velvovex.player

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkerBootTest : PlayerTestBase() {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val workManager get() = WorkManager.getInstance(context)

    @Before
    fun startWorkManager() {
        // Work runs on the thread that enqueues it instead of a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    private fun runWorker(): WorkInfo {
        SyncWorker.startNow(context)
        var info: WorkInfo? = null
        // Done when the run succeeded or, after a retry, the work is back in ENQUEUED with at
        // least one attempt made.
        waitUntil {
            info = workManager.getWorkInfosByTag(SyncWorker::class.java.name).get().firstOrNull()
            info!!.state == WorkInfo.State.SUCCEEDED || (info!!.state == WorkInfo.State.ENQUEUED && info!!.runAttemptCount > 0)
        }
        return info!!
    }

    @Test
    fun thePairedWorkerBeatsSyncsCachesEveryPlaylistMediaAndRemovesOldFiles() {
        media("a.png")
        pairedPanel(
            """${screen("media")},"playlists":[{"id":"pl","name":"P","order":1,"items":[
              {"id":"1","playlist_id":"pl","media_id":"m1","duration_seconds":5,"title":"A","file_url":"${url("/media/a.png")}","media_type":"image"}]}]"""
        )
        // A cache file that no synced item uses is expected to be deleted by the run.
        val old = File(context.filesDir, "media_cache/1_old.png").apply { parentFile!!.mkdirs(); writeText("old") }
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)
        // The exact order is heartbeat, sync, then one download for the playlist's media, with no
        // status or register call.
        assertEquals(listOf("POST /players/C1/heartbeat", "GET /players/C1/sync", "GET /media/a.png"), paths())
        assertTrue(MediaCacheManager(context).getLocalPath(url("/media/a.png")) != null)
        assertFalse(old.exists())
    }

    @Test
    fun unpairedTheWorkerSucceedsDoingNothingAndA404ClearsThePairingAndRetries() {
        // With no stored code, the worker makes no request and still succeeds.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)
        assertTrue(requests.isEmpty())

        // pruneWork drops the finished work, so runWorker's firstOrNull finds the new run.
        workManager.pruneWork()
        deviceManager.savePairingData("C1", null)
        answer("POST /players/C1/heartbeat", "{}", 404)
        val info = runWorker()
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertNull(deviceManager.getPairingCode())
    }

    @Test
    fun scheduleKeepsOnePeriodicWorkOnAConnectedNetwork() {
        // Scheduling twice keeps one unique work, with a 15-minute period and a connected network
        // required.
        SyncWorker.schedule(context)
        SyncWorker.schedule(context)
        val works = workManager.getWorkInfosForUniqueWork("SyncWorker").get()
        assertEquals(1, works.size)
        assertEquals(TimeUnit.MINUTES.toMillis(15), works[0].periodicityInfo!!.repeatIntervalMillis)
        assertEquals(NetworkType.CONNECTED, works[0].constraints.requiredNetworkType)
    }

    @Test
    fun bootSchedulesAndStartsTheWorkerThenOpensTheLauncherAfterEightSeconds() {
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        // After 7 seconds both the periodic and the immediate work exist, but no activity has
        // started. At 8 seconds MainActivity starts with the new-task flag.
        advance(7)
        assertEquals(1, workManager.getWorkInfosForUniqueWork("SyncWorker").get().size)
        assertEquals(2, workManager.getWorkInfosByTag(SyncWorker::class.java.name).get().size)
        assertNull(shadowOf(context as android.app.Application).nextStartedActivity)
        advance(1)
        val launch = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, launch.component?.className)
        assertTrue(launch.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun anotherActionDoesNothing() {
        // SCREEN_ON goes straight to the receiver; 9 seconds later nothing is scheduled or
        // launched.
        BootReceiver().onReceive(context, Intent(Intent.ACTION_SCREEN_ON))
        advance(9)
        assertTrue(workManager.getWorkInfosByTag(SyncWorker::class.java.name).get().isEmpty())
        assertNull(shadowOf(context as android.app.Application).nextStartedActivity)
    }
}
