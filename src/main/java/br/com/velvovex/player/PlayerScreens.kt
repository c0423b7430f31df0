/*
 * Renders the player with Compose from the state held by MainActivity. PlayerContent picks one
 * screen by screenType and shows the pairing screen until the device is paired and the chosen type
 * has its data. The typed screens draw their payloads, while QueuePlayer and ReceptionScreen read
 * the activity's queue, modules and indices. Images go through CachedImage, which reads from
 * MediaCacheManager or downloads on a background dispatcher. Text goes through Label, which drops
 * blank strings, and colours go through parseColor, which falls back on missing or bad hex values.
 * Video plays in ExoPlayer on a TextureView.
 */
package br.com.velvovex.player

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.TextureView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Picks the screen by the screen type, as syncLoop and itemRotationStep name them. */
@Composable
fun PlayerContent(activity: MainActivity) {
    // Reading .value here subscribes PlayerContent to screenType, so a new type recomposes and
    // switches screens.
    val type = activity.screenType.value
    // Readiness depends on the type: payload types need their payload, the two reception types are
    // always ready, and any other type (including "") needs a non-empty queue. For example,
    // "promotions" with a null promotionsPayload keeps the pairing screen even when paired.
    val hasContent = when (type) {
        "informative_board" -> activity.muralPayload.value != null
        "digital_menu" -> activity.digitalMenuPayload.value != null
        "promotions" -> activity.promotionsPayload.value != null
        "queue_call" -> activity.queueCallPayload.value != null
        "reception", "corporate_tv" -> true
        else -> activity.executionQueue.isNotEmpty()
    }
    // The non-null asserts below depend on this check, because each branch reads the same payload
    // that hasContent tested for that type.
    if (!activity.paired.value || !hasContent) {
        PairingScreen(activity.pairingCode.value, activity.message.value, activity.isError.value)
        return
    }
    when (type) {
        "informative_board" -> MuralScreen(activity.muralPayload.value!!, activity.cacheManager)
        "digital_menu" -> DigitalMenuScreen(activity.digitalMenuPayload.value!!, activity.cacheManager)
        "promotions" -> PromotionsScreen(activity.promotionsPayload.value!!, activity.cacheManager)
        "queue_call" -> QueueCallScreen(activity.queueCallPayload.value!!)
        "reception", "corporate_tv" -> ReceptionScreen(activity)
        else -> QueuePlayer(activity, Modifier.fillMaxSize())
    }
}

@Composable
fun PairingScreen(code: String, message: String, isError: Boolean) {
    Column(
        Modifier.fillMaxSize().background(Color.Black),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(code.ifBlank { "------" }, color = Color.White, fontSize = 96.sp)
        // The message is red while isError is set and grey otherwise.
        Text(message, color = if (isError) Color(0xFFFF6B6B) else Color(0xFFB0BEC5), fontSize = 24.sp)
    }
}

/** The current item of the execution queue: cached media, or a module's content. */
@Composable
fun QueuePlayer(activity: MainActivity, modifier: Modifier) {
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        // getOrNull gives null when currentIndex is out of range, for example index 3 on a queue
        // that has shrunk to 2 items; the null branch then leaves only the black box.
        when (val item = activity.executionQueue.getOrNull(activity.currentIndex.intValue)) {
            is UnifiedItem.Media -> {
                val path = activity.cacheManager.getLocalPath(item.item.file_url)
                // Video needs both a local path and a media_type starting with "video"; any other
                // item, including a video that is not cached yet, goes through CachedImage.
                if (path != null && item.item.media_type?.startsWith("video") == true) {
                    VideoItem(path)
                } else {
                    CachedImage(item.item.file_url, activity.cacheManager, Modifier.fillMaxSize())
                }
            }
            is UnifiedItem.PlaylistModule -> ModuleCard(
                activity.playerModules.find { it.key == item.item.module_key }?.content ?: item.item.module_content,
                item.item.title
            )
            is UnifiedItem.Module -> ModuleCard(
                activity.playerModules.find { it.key == item.queueItem.module_key }?.content,
                item.queueItem.title ?: item.queueItem.module_name
            )
            null -> {}
        }
    }
}

@Composable
fun VideoItem(path: String) {
    val context = LocalContext.current
    // Keyed on path: a new path builds a new ExoPlayer, while recompositions with the same path
    // keep the current player and its playback position.
    val exoPlayer = remember(path) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(Uri.fromFile(File(path))))
            // REPEAT_MODE_ONE loops the single file for as long as the item stays on screen.
            repeatMode = Player.REPEAT_MODE_ONE
            playWhenReady = true
            prepare()
        }
    }
    // Keyed on the player, so the effect is disposed whenever a new player replaces it or
    // VideoItem leaves the composition.
    DisposableEffect(exoPlayer) { PlayerDisposable(exoPlayer) }
    AndroidView(
        factory = { TextureView(it).also { view -> exoPlayer.setVideoTextureView(view) } },
        modifier = Modifier.fillMaxSize()
    )
}

@Composable
fun ModuleCard(content: ModuleContentResponse?, fallbackTitle: String?, textColor: Color = Color.White) {
    // Label emits nothing for null or blank text, so a missing title or body leaves no empty row.
    Column(Modifier.padding(24.dp)) {
        Label(content?.title ?: fallbackTitle, 32.sp, textColor, FontWeight.Bold)
        Label(content?.content, 24.sp, textColor)
    }
}

/** An image from the media cache, downloaded when missing; one that can't be had leaves its place empty. */
@Composable
fun CachedImage(url: String?, cacheManager: MediaCacheManager, modifier: Modifier) {
    // A null or blank url renders nothing and starts no loading.
    if (url.isNullOrBlank()) return
    // produceState starts at null and restarts whenever url changes, so nothing is drawn until the
    // file is decoded.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        val path = withContext(Dispatchers.IO) {
            // A cache hit returns the stored path. On a miss it calls downloadMedia and reads the
            // path again only if that returns true; false gives null. All of this runs on
            // Dispatchers.IO, so disk and network work stays off the main thread.
            cacheManager.getLocalPath(url) ?: if (cacheManager.downloadMedia(url)) cacheManager.getLocalPath(url) else null
        }
        // decodeFile returns null for a file it cannot decode, and the image then stays empty.
        value = path?.let { BitmapFactory.decodeFile(it)?.asImageBitmap() }
    }
    bitmap?.let { Image(it, contentDescription = null, modifier = modifier, contentScale = ContentScale.Fit) }
}

@Composable
fun Label(text: String?, size: TextUnit, color: Color, weight: FontWeight = FontWeight.Normal, decoration: TextDecoration? = null) {
    // Null text and text that is empty or only whitespace both emit nothing.
    if (!text.isNullOrBlank()) Text(text, color = color, fontSize = size, fontWeight = weight, textDecoration = decoration)
}

/**
 * A null or blank hex value returns the fallback without parsing. Android's parser accepts forms
 * such as "#RRGGBB" and "#AARRGGBB" and throws IllegalArgumentException on anything it does not
 * know. For example, "#0F172A" gives an opaque colour, while "0F172A" without the # gives the
 * fallback.
 */
fun parseColor(hex: String?, fallback: Color): Color =
    try {
        if (hex.isNullOrBlank()) fallback else Color(android.graphics.Color.parseColor(hex))
    } catch (_: IllegalArgumentException) {
        fallback
    }

@Composable
fun ReceptionScreen(activity: MainActivity) {
    // Header and footer text default to white when their colours are missing or invalid.
    val headerText = parseColor(activity.receptionHeaderTextColor.value, Color.White)
    val footerText = parseColor(activity.receptionFooterTextColor.value, Color.White)
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            CachedImage(activity.companyLogoUrl.value, activity.cacheManager, Modifier.size(56.dp))
            Column(Modifier.weight(1f).padding(start = 16.dp)) {
                Label(activity.companyName.value, 28.sp, headerText, FontWeight.Bold)
            }
            val weather = activity.weatherPayload.value
            // Weather shows only when it is enabled and a payload is present; either one alone
            // shows nothing.
            if (activity.weatherEnabled.value && weather != null) {
                Column(Modifier.padding(end = 24.dp)) {
                    Label(weather.title, 18.sp, headerText)
                    Label(weather.content, 18.sp, headerText)
                }
            }
            // The pattern uses HH, so the time is in 24-hour form. While receptionClockNow is
            // null, the clock label is skipped.
            Label(
                activity.receptionClockNow.value?.let { SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(it) },
                28.sp, headerText
            )
        }
        // weight(1f) gives this row all the height left after the header and the optional footer.
        // Inside it, the queue takes 3/4 of the width and the module sidebar takes 1/4.
        Row(Modifier.weight(1f)) {
            QueuePlayer(activity, Modifier.weight(3f).fillMaxHeight())
            Box(Modifier.weight(1f).fillMaxHeight().background(parseColor(activity.sidebarColor.value, Color.DarkGray))) {
                // An out-of-range currentModuleIndex, or no modules at all, leaves the sidebar
                // showing only its colour.
                activity.playerModules.getOrNull(activity.currentModuleIndex.intValue)?.let {
                    ModuleCard(it.content, it.name, headerText)
                }
            }
        }
        if (activity.corporateFooterEnabled.value) {
            Row(Modifier.fillMaxWidth().background(parseColor(activity.footerColor.value, Color.DarkGray)).padding(12.dp)) {
                Label(activity.corporateFooterTitle.value, 20.sp, footerText, FontWeight.Bold)
                // Only messages explicitly marked active false are removed; null counts as active.
                // message is preferred over title, and entries with neither are dropped.
                val messages = activity.corporateFooterMessages.value.filter { it.active != false }
                    .mapNotNull { it.message ?: it.title }
                // With no messages the text is just two spaces, which is blank, so Label skips it.
                Label(messages.joinToString("  •  ").let { "  $it" }, 20.sp, footerText)
            }
        }
    }
}

@Composable
fun MuralScreen(mural: MuralPayload, cacheManager: MediaCacheManager) {
    val text = Color.White
    Column(Modifier.fillMaxSize().background(Color(0xFF102A43)).padding(16.dp)) {
        CachedImage(mural.hero?.url, cacheManager, Modifier.fillMaxWidth().height(140.dp))
        Row(Modifier.weight(1f).padding(top = 12.dp)) {
            mural.employee?.let { employee ->
                Column(Modifier.weight(1f)) {
                    CachedImage(employee.photo_url, cacheManager, Modifier.size(96.dp))
                    Label(employee.name, 24.sp, text, FontWeight.Bold)
                    Label(employee.role, 18.sp, text)
                    Label(employee.message, 18.sp, text)
                }
            }
            Column(Modifier.weight(1f)) {
                // Items with a null display_order are mapped to Int.MAX_VALUE, so they go last.
                // sortedBy is stable, so equal keys keep payload order; for example, orders 2,
                // null, 1 come out as 1, 2, null.
                mural.notices.orEmpty().sortedBy { it.display_order ?: Int.MAX_VALUE }.forEach {
                    Label(it.title, 22.sp, text, FontWeight.Bold)
                    Label(it.content, 18.sp, text)
                }
            }
            Column(Modifier.weight(1f)) {
                mural.events.orEmpty().sortedBy { it.display_order ?: Int.MAX_VALUE }.forEach {
                    Label(it.title, 22.sp, text, FontWeight.Bold)
                    // Date, time and location are joined with " · ", and missing parts are left
                    // out rather than leaving empty separators.
                    Label(listOfNotNull(it.event_date, it.event_time, it.location).joinToString(" · "), 16.sp, text)
                    Label(it.description, 16.sp, text)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Title, label and url are joined with ": ", skipping nulls.
            mural.quick_access?.let { Label(listOfNotNull(it.title, it.label, it.url).joinToString(": "), 18.sp, text) }
            // This empty weighted box pushes the Instagram handle to the right edge.
            Box(Modifier.weight(1f))
            Label(mural.social?.instagram_handle, 18.sp, text)
        }
        Label(mural.footer?.message, 20.sp, text, FontWeight.Bold)
    }
}

@Composable
fun DigitalMenuScreen(menu: DigitalMenuPayload, cacheManager: MediaCacheManager) {
    // Any appearance colour may be missing, and each use below names its own fallback.
    val look = menu.settings?.appearance
    val title = parseColor(look?.title_color, Color.White)
    val detail = parseColor(look?.description_color, Color.LightGray)
    Row(Modifier.fillMaxSize().background(parseColor(look?.screen_background, Color.Black)).padding(16.dp)) {
        // Each active category gets one equal-width column. A product appears only in the column
        // whose id equals its category_id, and only if it is not marked inactive.
        menu.categories.orEmpty().filter { it.active != false }.sortedBy { it.display_order ?: Int.MAX_VALUE }.forEach { category ->
            Column(Modifier.weight(1f).padding(8.dp)) {
                Label(category.name, 28.sp, parseColor(look?.category_color, Color.Yellow), FontWeight.Bold)
                menu.products.orEmpty()
                    .filter { it.category_id == category.id && it.active != false }
                    .sortedBy { it.display_order ?: Int.MAX_VALUE }
                    .forEach { product ->
                        Row(Modifier.fillMaxWidth().padding(top = 8.dp).background(parseColor(look?.card_background, Color.DarkGray)).padding(8.dp)) {
                            CachedImage(product.image_url, cacheManager, Modifier.size(72.dp))
                            Column(Modifier.weight(1f).padding(start = 8.dp)) {
                                Label(product.name, 22.sp, title, FontWeight.Bold)
                                // The subtitle and ingredients colours fall back on the
                                // description colour, which in turn defaults to LightGray.
                                Label(product.subtitle, 16.sp, parseColor(look?.subtitle_color, detail))
                                Label(product.description, 16.sp, detail)
                                Label(product.ingredients, 14.sp, parseColor(look?.ingredients_color, detail))
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Label(product.badge, 16.sp, parseColor(look?.badge_color, Color.Red), FontWeight.Bold)
                                Label(product.price, 22.sp, parseColor(look?.price_color, Color.Green), FontWeight.Bold)
                            }
                        }
                    }
            }
        }
    }
}

@Composable
fun PromotionsScreen(promotions: PromotionPayload, cacheManager: MediaCacheManager) {
    val campaign = promotions.campaign
    val slides = promotions.slides.orEmpty()
    // remember(slides) resets the index to 0 whenever a new slide list arrives, so an old index
    // never points past a shorter list.
    var slideIndex by remember(slides) { mutableIntStateOf(0) }
    LaunchedEffect(slides) {
        // The timer runs only with two or more slides. Each slide waits duration_seconds (default
        // 10) and then the index wraps modulo the count; for example, durations 5, null, 8 give
        // waits of 5 s, 10 s and 8 s before returning to slide 0.
        while (slides.size > 1) {
            delay((slides[slideIndex].duration_seconds ?: 10) * 1000L)
            slideIndex = (slideIndex + 1) % slides.size
        }
    }
    // With no slides this is null; the campaign title and colours still render, but no cards do.
    val slide = slides.getOrNull(slideIndex)
    // Slide colours win over campaign colours, which win over the fixed defaults.
    val titleColor = parseColor(slide?.title_color ?: campaign?.title_color, Color.White)
    val priceColor = parseColor(slide?.price_color ?: campaign?.price_color, Color.Yellow)
    val cardColor = parseColor(slide?.card_color ?: campaign?.card_color, Color.DarkGray)
    Column(Modifier.fillMaxSize().background(parseColor(slide?.background_color ?: campaign?.background_color, Color.Black)).padding(16.dp)) {
        Label(campaign?.title, 36.sp, parseColor(campaign?.title_color, Color.White), FontWeight.Bold)
        Label(campaign?.subtitle, 22.sp, parseColor(campaign?.subtitle_color, Color.White))
        Label(slide?.title, 30.sp, titleColor, FontWeight.Bold)
        // The subtitle colour falls back on the resolved title colour, not on the campaign's
        // subtitle colour.
        Label(slide?.subtitle, 20.sp, parseColor(slide?.subtitle_color, titleColor))
        Row(Modifier.weight(1f).padding(top = 12.dp)) {
            slide?.items.orEmpty().forEach { item -> PromotionCard(item, cardColor, titleColor, priceColor, cacheManager) }
        }
    }
}

@Composable
fun RowScope.PromotionCard(item: PromotionItem, card: Color, text: Color, price: Color, cacheManager: MediaCacheManager) {
    Column(Modifier.weight(1f).padding(8.dp).background(card).padding(12.dp)) {
        // The badge text falls back on the price colour.
        Label(item.badge, 18.sp, parseColor(item.badge_text_color, price), FontWeight.Bold)
        CachedImage(item.image_url, cacheManager, Modifier.size(96.dp))
        Label(item.title, 24.sp, text, FontWeight.Bold)
        Label(item.subtitle, 16.sp, text)
        Label(item.old_price, 18.sp, text, decoration = TextDecoration.LineThrough)
        Label(item.price, 30.sp, price, FontWeight.Bold)
    }
}

@Composable
fun QueueCallScreen(payload: QueueCallPayload) {
    val settings = payload.settings
    val state = payload.state
    val call = payload.current_call
    val text = parseColor(settings?.text_color, Color.White)
    val accent = parseColor(settings?.accent_color, Color.Yellow)
    // The code is taken in this order: call code, call number, state code, state number. For
    // example, with no current call and state current_number 42, it shows "42".
    val code = call?.code ?: call?.number?.toString() ?: state?.current_code ?: state?.current_number?.toString()
    Column(Modifier.fillMaxSize().background(parseColor(settings?.background_color, Color(0xFF0D47A1))).padding(16.dp)) {
        Label(payload.header?.title ?: settings?.title, 30.sp, parseColor(payload.header?.text_color ?: settings?.header_text_color, text), FontWeight.Bold)
        Label(payload.header?.subtitle ?: settings?.subtitle, 20.sp, text)
        Row(Modifier.weight(1f).padding(top = 12.dp)) {
            Column(Modifier.weight(2f), horizontalAlignment = Alignment.CenterHorizontally) {
                // Without any code, only the waiting message shows, with no label, counter or
                // category.
                if (code == null) {
                    Label(settings?.waiting_message ?: "Aguardando chamada", 36.sp, text)
                } else {
                    Label(settings?.main_label, 22.sp, parseColor(settings?.main_label_color, text))
                    Label(code, 96.sp, parseColor(settings?.number_color, text), FontWeight.Bold)
                    Label(
                        call?.destination?.primary ?: call?.counter ?: state?.destination_primary ?: state?.current_counter,
                        36.sp, parseColor(settings?.counter_color, accent)
                    )
                    Label(call?.category?.name ?: state?.category_name, 24.sp, text)
                    Label(call?.instruction_text ?: state?.instruction_text ?: settings?.instruction_text, 20.sp, text)
                }
            }
            Column(Modifier.weight(1f).background(parseColor(settings?.history_card_color, Color(0x33000000))).padding(12.dp)) {
                Label(settings?.history_title ?: "Últimas chamadas", 22.sp, parseColor(settings?.history_title_color, accent), FontWeight.Bold)
                // history_limit defaults to 5 and keeps the first entries in payload order; a
                // limit of 0 shows none, and a negative limit makes take throw
                // IllegalArgumentException.
                payload.history.orEmpty().take(settings?.history_limit ?: 5).forEach {
                    // Each row is the code (or the number) followed by the destination (or the
                    // counter), separated by two spaces.
                    Label(listOfNotNull(it.code ?: it.number?.toString(), it.destination_primary ?: it.counter).joinToString("  "), 24.sp, text)
                }
            }
        }
        val footer = payload.footer
        // The footer shows unless the payload footer or the settings explicitly disable it; when
        // both are null it still shows.
        if (footer?.enabled != false && settings?.footer_enabled != false) {
            // The single message comes first, then the active list messages. The payload footer's
            // list replaces the settings list whenever it is non-null, even if it is empty.
            val messages = listOfNotNull(footer?.message ?: settings?.footer_message) +
                (footer?.messages ?: settings?.footer_messages).orEmpty().filter { it.active != false }.mapNotNull { it.message }
            Label(
                messages.joinToString("  •  "), 18.sp,
                parseColor(footer?.text_color ?: settings?.footer_text_color, text)
            )
        }
    }
}
