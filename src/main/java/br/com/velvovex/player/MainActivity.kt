/*
 * Holds the player's screen state as Compose state fields, fills them from what DeviceManager has
 * stored, and shares the same state objects with the Compose UI and with coroutine loops started
 * in lifecycleScope. onCreate builds the managers first, then reads the stored values, then sets
 * the content, and only then starts the loops, so the first frame and every loop begin from stored
 * data. Because PlayerContent reads the same holders the loops receive, any value a loop sets
 * recomposes the screen.
 */
package br.com.velvovex.player

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.lifecycleScope
import br.com.velvovex.player.ui.theme.VelvoVexPlayerTheme
import java.io.ByteArrayOutputStream
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class MainActivity : ComponentActivity() {

    /**
     * Each manager is set in onCreate before anything reads it; reading one before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceManager: DeviceManager
    lateinit var updateManager: UpdateManager
    lateinit var cacheManager: MediaCacheManager
    lateinit var localQueueClient: LocalQueueClient

    /**
     * Every field is Compose state, so reading it during composition subscribes that composition
     * to later changes; PlayerHost also reads several of these fields from outside to report what
     * the screen shows.
     */
    val pairingCode = mutableStateOf("")
    val message = mutableStateOf("")
    val paired = mutableStateOf(false)
    val isError = mutableStateOf(false)
    /**
     * Filled in onCreate from the hashes DeviceManager has stored, so the list starts with what
     * was cached in earlier runs.
     */
    val cachedResourceHashes = mutableStateListOf<String>()
    val executionQueue = mutableStateListOf<UnifiedItem>()
    val lastPayloadHash = mutableStateOf("")
    val screenName = mutableStateOf("")
    val screenType = mutableStateOf("")
    val weatherEnabled = mutableStateOf(false)
    val weatherCity = mutableStateOf("")
    val weatherLabel = mutableStateOf("")
    val weatherPayload = mutableStateOf<ScreenWeather?>(null)
    val corporateFooterEnabled = mutableStateOf(false)
    val corporateFooterTitle = mutableStateOf("")
    val corporateFooterMessage = mutableStateOf("")
    val corporateFooterMessages = mutableStateOf<List<CorporateFooterMessage>>(emptyList())
    /**
     * These hex defaults apply until something else is set; parseColor in PlayerScreens falls back
     * on its own colour if a value fails to parse.
     */
    val sidebarColor = mutableStateOf("#0F172A")
    val footerColor = mutableStateOf("#0F172A")
    val receptionHeaderTextColor = mutableStateOf("#FFFFFF")
    val receptionFooterTextColor = mutableStateOf("#FFFFFF")
    val weatherLatitude = mutableStateOf("")
    val weatherLongitude = mutableStateOf("")
    val companyName = mutableStateOf("")
    val companyLogoUrl = mutableStateOf("")
    val muralPayload = mutableStateOf<MuralPayload?>(null)
    val digitalMenuPayload = mutableStateOf<DigitalMenuPayload?>(null)
    val promotionsPayload = mutableStateOf<PromotionPayload?>(null)
    val queueCallPayload = mutableStateOf<QueueCallPayload?>(null)
    /**
     * Only the exact string "portrait" gives portrait in applyScreenOrientation; this default and
     * any other value give landscape.
     */
    val requestedOrientationString = mutableStateOf("landscape")
    val horoscopeSignModules = mutableStateListOf<PlayerModule>()
    val playerModules = mutableStateListOf<PlayerModule>()
    /**
     * All indices start at 0; QueuePlayer and ReceptionScreen read them through getOrNull, so an
     * index past the end of its list shows nothing instead of throwing.
     */
    val currentHoroscopeSignIndex = mutableIntStateOf(0)
    val currentModuleIndex = mutableIntStateOf(0)
    val currentIndex = mutableIntStateOf(0)
    val receptionClockNow = mutableStateOf<Date?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceManager = DeviceManager.getInstance(this)
        updateManager = UpdateManager(this)
        cacheManager = MediaCacheManager(this)
        localQueueClient = LocalQueueClient(this, deviceManager)

        // A missing stored code becomes "", which PairingScreen shows as "------".
        pairingCode.value = deviceManager.getPairingCode().orEmpty()
        cachedResourceHashes.addAll(deviceManager.getCachedResourceHashes())
        lastPayloadHash.value = deviceManager.getLastPayloadHash().orEmpty()
        screenName.value = deviceManager.getScreenName().orEmpty()
        screenType.value = deviceManager.getScreenType().orEmpty()
        // With no stored orientation this falls back to landscape, and the next line applies it
        // before any content is set.
        requestedOrientationString.value = deviceManager.getOrientation() ?: "landscape"
        queueCallPayload.value = deviceManager.getQueueCallPayload()
        applyScreenOrientation(requestedOrientationString.value)

        // PlayerContent gets the activity itself and reads these state fields directly.
        setContent {
            VelvoVexPlayerTheme {
                PlayerContent(this)
            }
        }

        // Every loop runs in lifecycleScope, so all of them are cancelled when the activity is
        // destroyed; PlayerHost destroys the old controller before it opens a new MainActivity,
        // which ends the old loops.
        lifecycleScope.launch {
            runPairingLoop(
                this@MainActivity, lifecycleScope, pairingCode, message, paired, screenName, isError,
                cachedResourceHashes, updateManager, executionQueue, lastPayloadHash, cacheManager,
                screenType, weatherEnabled, weatherCity, weatherLabel, weatherPayload,
                corporateFooterEnabled, corporateFooterTitle, corporateFooterMessage,
                corporateFooterMessages, sidebarColor, footerColor, receptionHeaderTextColor,
                receptionFooterTextColor, weatherLatitude, weatherLongitude, companyName,
                companyLogoUrl, muralPayload, digitalMenuPayload, promotionsPayload, queueCallPayload,
                requestedOrientationString, horoscopeSignModules, playerModules,
                currentHoroscopeSignIndex, currentModuleIndex, currentIndex
            )
        }
        // The queue-call client is built on the same DeviceManager instance the activity uses.
        lifecycleScope.launch { queueCallLoop(this@MainActivity, localQueueClient, screenType, paired, queueCallPayload) }
        lifecycleScope.launch { receptionClockLoop(receptionClockNow) }
        lifecycleScope.launch {
            // The loop returns while there is nothing to rotate; a new module count starts it again.
            snapshotFlow { playerModules.size }.collectLatest {
                // collectLatest cancels a running moduleRotationLoop as soon as playerModules.size
                // changes, then starts a fresh one for the new size.
                moduleRotationLoop(playerModules, horoscopeSignModules, currentModuleIndex, currentHoroscopeSignIndex)
            }
        }
        lifecycleScope.launch {
            // A new queue size cancels the waiting step, so it never wraps the index by a size of 0.
            snapshotFlow { executionQueue.size }.collectLatest {
                // This loop never ends by itself; only the next queue size (through collectLatest)
                // or the end of lifecycleScope stops it.
                while (true) {
                    itemRotationStep(this@MainActivity, this@launch, executionQueue, screenType, currentIndex)
                    // The step returns at once when nothing rotates; this keeps that from spinning.
                    delay(100)
                }
            }
        }
    }

    /**
     * The match is case-sensitive: "Portrait" or "" gives landscape.
     */
    fun applyScreenOrientation(orientation: String) {
        val wanted = if (orientation == "portrait") {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // When the wanted orientation is already in place, nothing is set, so repeated calls with
        // the same value have no effect.
        if (requestedOrientation != wanted) requestedOrientation = wanted
    }

    /** Draws the window into a PNG and sends it to the panel; a blank code sends nothing. */
    suspend fun captureAndUploadScreenshot(code: String?) {
        // Returns before touching the window, so a missing code never builds a bitmap.
        if (code.isNullOrBlank()) return
        try {
            val view = window.decorView
            // createBitmap throws for a width or height of 0, which a view that has not been laid
            // out yet reports; clamping to 1 gives a 1×1 image instead.
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality value 100 has no effect on it.
            val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            // The image is sent as the multipart form field "file" with the file name
            // screenshot.png.
            val part = MultipartBody.Part.createFormData("file", "screenshot.png", png.toRequestBody("image/png".toMediaType()))
            RetrofitClient.api.uploadScreenshot(code, part)
            Log.d("MainActivity", "Screenshot enviado (${png.size} bytes).")
        } catch (e: Exception) {
            Log.e("MainActivity", "Falha ao enviar screenshot: ${e.message}", e)
        }
    }
}
