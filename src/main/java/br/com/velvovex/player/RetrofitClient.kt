/*
 * Builds one shared API service when the object is first accessed: an OkHttp client with 20-second
 * timeouts and full-body logging feeds a Gson-converting Retrofit instance.
 */
package br.com.velvovex.player

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Retrofit rejects base URLs without a trailing slash; endpoint paths resolve relative to
     * this.
     */
    private const val BASE_URL = "https://api.signplay.example/"

    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(logging)
        .build()

    /**
     * Built once during object initialization, so the system property is read only then and later
     * changes are ignored.
     */
    val api: ApiService = Retrofit.Builder()
        // The JVM property velvovex.api.baseUrl points the client at another panel (a local one).
        .baseUrl(System.getProperty("velvovex.api.baseUrl", BASE_URL))
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
