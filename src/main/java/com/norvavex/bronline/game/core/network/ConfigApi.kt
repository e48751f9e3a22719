/*
 * The game server's configuration files (main or backup server, by base URL).
 */
package com.norvavex.bronline.game.core.network

import com.norvavex.bronline.game.gui.chooseserver.model.YoutuberAcc
import com.norvavex.bronline.game.model.remote.response.app.AppConfigResponse
import com.norvavex.bronline.launcher.network.Server
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface ConfigApi {
    @GET("servers.json")
    suspend fun getServers(): Response<List<Server>>

    @GET("app-config.json")
    suspend fun getAppConfig(): Response<AppConfigResponse>

    @GET("listOfYoutubers.json")
    suspend fun getYoutubers(): Response<List<YoutuberAcc>>

    companion object {
        fun create(baseUrl: String): ConfigApi = retrofitApi(baseUrl)
    }
}

/**
 * A Retrofit API with the Gson converter at baseUrl; the launcher's CDN API is built the same way.
 */
inline fun <reified T> retrofitApi(baseUrl: String): T = Retrofit.Builder()
    .baseUrl(baseUrl)
    .addConverterFactory(GsonConverterFactory.create())
    .build()
    .create(T::class.java)
