/*
 * Contract that MarketAnalytic hands out to the app, implemented by
 * AnalyticEngineYandexAppMetrica. reportPurchase is suspend, so callers need a coroutine to invoke
 * it.
 */
package com.norvavex.bronline.common

import android.app.Activity

interface IAnalyticEngine {
    fun pauseSession(activity: Activity)
    fun resumeSession(activity: Activity)
    fun reportEvent(name: String, json: String)
    fun setNickServer(nickServer: String)
    fun setUserId(id: String)
    fun reportAppOpen(activity: Activity)
    fun requestDeferredDeeplinkParameters()
    fun reportInstallIfFirstTime()
    fun reportLogin(playerId: Int, serverId: Int, nick: String)
    /**
     * The amount arrives as text, and the implementation parses it into a number.
     */
    suspend fun reportPurchase(playerId: Int,
                       serverId: Int,
                       amount: String,
                       currency: String,
                       nick: String,
                       productId: String,
                       bc: Int,

    )
}
