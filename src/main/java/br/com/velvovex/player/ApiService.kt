/*
 * Declares the Retrofit calls the player makes to its backend: registering, heartbeats, syncing,
 * status, play logs, module content by key and screenshot upload. Most calls address the player
 * through the code path segment. Every call is a suspend function, so it must run inside a
 * coroutine.
 */
package br.com.velvovex.player

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    @POST("players/register")
    suspend fun registerPlayer(
        @Body body: RegisterRequest
    ): RegisterResponse

    @POST("players/{code}/heartbeat")
    suspend fun sendHeartbeat(
        @Path("code") code: String,
        @Body body: HeartbeatRequest
    ): PlayerStatusResponse

    /**
     * Retrofit leaves out a query parameter whose value is null, so each hash is sent only when
     * the caller passes it.
     */
    @GET("players/{code}/sync")
    suspend fun syncPlayer(
        @Path("code") code: String,
        @Query("payload_hash") payloadHash: String? = null,
        @Query("cached_hashes") cachedHashes: String? = null
    ): SyncResponse

    @GET("players/{code}/status")
    suspend fun getPlayerStatus(
        @Path("code") code: String
    ): PlayerStatusResponse

    @POST("players/{code}/logs")
    suspend fun recordPlayLog(
        @Path("code") code: String,
        @Body body: PlayLogRequest
    )

    @GET("modules/content/{key}")
    suspend fun getModuleContent(
        @Path("key") key: String
    ): ModuleContentResponse

    @Multipart
    @POST("players/{code}/screenshot")
    suspend fun uploadScreenshot(
        @Path("code") code: String,
        @Part file: MultipartBody.Part
    )
}
