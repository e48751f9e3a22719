/*
 * Holds the single analytics engine for the process; initialise must run first, because getEngine
 * throws until it has.
 */
package com.norvavex.bronline.common

import android.app.Application

import com.norvavex.bronline.game.core.preferences.PreferencesRepository

object MarketAnalytic {

    /**
     * Replaced on every initialise call, and each call constructs and activates a new engine.
     */
    private var _engine: IAnalyticEngine? = null


    fun getEngine(): IAnalyticEngine {
        return _engine ?: throw NullPointerException("MarketAnalytic is not initialized")
    }

    fun initialise(app: Application, preferencesRepository: PreferencesRepository) {
        _engine = AnalyticEngineYandexAppMetrica(app, preferencesRepository)
    }

}
