/*
 * Sends the game's analytics to the AppMetrica SDK and mirrors install, login and purchase events
 * to the TikTok Business SDK. Construction activates AppMetrica and turns on automatic activity
 * tracking, so every later session, profile and event call runs against an active SDK. The
 * deferred deeplink callback stores install_source and ttclid in preferences, and the login and
 * purchase payloads read them back from there, so those payloads carry real values only after that
 * callback has run. Every TikTok payload repeats the same device fields: advertising ID, IP
 * address, the http.agent system property and a timestamp.
 */
package com.norvavex.bronline.common

import android.app.Activity
import android.app.Application
import android.content.Context

import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.extension.empty
import com.norvavex.bronline.game.core.extension.toDoubleOrZero
import com.norvavex.bronline.game.core.extension.toFloatOrZero
import com.norvavex.bronline.game.core.preferences.PreferencesRepository
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.game.core.utils.getIPAddress
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import com.tiktok.appevents.base.TTBaseEvent
import com.tiktok.appevents.contents.TTContentParams
import com.tiktok.appevents.contents.TTContentsEventConstants
import com.tiktok.appevents.contents.TTPurchaseEvent

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.DeferredDeeplinkListener
import io.appmetrica.analytics.DeferredDeeplinkParametersListener
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile

import java.util.UUID

import org.json.JSONObject

/**
 * Implements IAnalyticEngine on AppMetrica; preferencesRepository is the state it shares, written
 * by the deeplink and install paths and read by the TikTok payload builders.
 */
class AnalyticEngineYandexAppMetrica(
    private val app: Application,
    private val preferencesRepository: PreferencesRepository,
) : IAnalyticEngine {

    /**
     * Read from the appmetrica_api_key setting (AppMetrica accepts only a UUID-shaped key).
     * The same key activates the SDK in init and selects the reporter in reportEvent and
     * reportInstallIfFirstTime, so all three must stay in step.
     */
    private val key = app.getString(R.string.appmetrica_api_key)

    /**
     * Runs on construction, before any method can be called.
     */
    init {
        // Настраиваем и активируем SDK
        AppMetricaConfig.newConfigBuilder(key)
            .build().let {
                // Активируем AppMetrica SDK
                AppMetrica.activate(app.applicationContext, it)
            }
        // Lets the SDK follow activity lifecycle by itself, in addition to the manual pauseSession
        // and resumeSession calls.
        AppMetrica.enableActivityAutoTracking(app)
    }

    override fun pauseSession(activity: Activity) {
        AppMetrica.pauseSession(activity)
    }

    override fun resumeSession(activity: Activity) {
        AppMetrica.resumeSession(activity)
    }

    /**
     * Sends through the reporter bound to key instead of the static API; json is passed on as the
     * event's parameter string without being parsed here.
     */
    override fun reportEvent(name: String, json: String) {
        val reporter = AppMetrica.getReporter(app.applicationContext, key)
        reporter.reportEvent(name, json)
    }

    /**
     * The same value is written twice: as the standard profile name and as the custom nick_server
     * attribute.
     */
    override fun setNickServer(nickServer: String) {
        val profile = UserProfile.newBuilder()
            .apply(Attribute.name().withValue(nickServer))
            .apply(Attribute.customString(NICK_SERVER_CUSTOM_KEY).withValue(nickServer))
            .build()

        AppMetrica.reportUserProfile(profile)
    }



    override fun setUserId(id: String) {
        AppMetrica.setUserProfileID(id)
    }

    override fun reportAppOpen(activity: Activity) {
        AppMetrica.reportAppOpen(activity)
    }

    /**
     * Starts two asynchronous SDK requests; the try covers only starting them, not the work done
     * later inside the listeners.
     */
    override fun requestDeferredDeeplinkParameters() {
        try {
            AppMetrica.requestDeferredDeeplink(
                object : DeferredDeeplinkListener {
                    // The deeplink result and its error are ignored; only the parameters request
                    // below does any work.
                    override fun onDeeplinkLoaded(deeplink: String?) {}

                    override fun onError(error: DeferredDeeplinkListener.Error?, referrer: String?) {}
                }
            )
            AppMetrica.requestDeferredDeeplinkParameters(object : DeferredDeeplinkParametersListener {


                // For example, parameters {source=ads} with no ttclid store install_source=ads,
                // skip the ttclid branch and send ttclid to TikTok as an empty string.
                override fun onParametersLoaded(parameters: MutableMap<String, String?>) {
                    crashlyticsLog("requestDeferredDeeplinkParameters $parameters")
                    // A missing or null source becomes unknown, so install_source is always
                    // written once parameters arrive.
                    val source = parameters["source"] ?: "unknown"
                    preferencesRepository.putString(
                        "install_source",
                        source
                    )

                    // Передаём source как user property
                    val profile = UserProfile.newBuilder()
                        .apply(Attribute.customString("install_source").withValue(source))
                        .build()
                    AppMetrica.reportUserProfile(profile)
                    // Сохраняем ttclid если есть
                    val ttclid = parameters["ttclid"]
                    // Both null and empty skip storing, so a ttclid stored earlier is kept.
                    if (!ttclid.isNullOrEmpty()) {
                        preferencesRepository.putString(
                            "ttclid",
                            ttclid
                        )

                        val profile = UserProfile.newBuilder()
                            .apply(Attribute.customString("ttclid").withValue(ttclid))
                            .build()
                        AppMetrica.reportUserProfile(profile)
                    }

                    // Дублируем событие установки в TikTok
                    val props = JSONObject().apply {
                        // getGAID never returns null, so this key is always present.
                        put(GAID_KEY, getGAID(app))
                        put("ip", getIPAddress())
                        put("timestamp", System.currentTimeMillis())
                        put("source", source)
                        put("ttclid", ttclid ?: "")
                    }
                    // A fresh random UUID is the event ID on each call, so repeated callbacks send
                    // separate events.
                    val event = TTBaseEvent(
                        EventName.INSTALL_APP.toString(),
                        props,
                        UUID.randomUUID().toString()
                    )
                    TikTokBusinessSdk.trackTTEvent(event)

                }

                // Errors are only recorded; install_source and ttclid stay unchanged, so later
                // payloads read whatever the repository holds for those keys.
                override fun onError(error: DeferredDeeplinkParametersListener.Error, referrer: String) {
                    crashlyticsRecordNewException("Deferred deeplink error: ${error.description}")
                }
            })
        } catch (e: Exception) {
            crashlyticsRecordNewException("AnalyticEngineYandexAppMetrica.kt requestDeferredDeeplinkParameters: $e")
        }
    }

    /**
     * The install_reported flag limits this to once per stored preferences; it is set only after
     * reportEvent returns, so a throw before that leaves it unset and the next call tries again.
     */
    override fun reportInstallIfFirstTime() {
        if (!preferencesRepository.getBoolean(INSTALL_REPORTED_KEY)) {
            // Same device fields as the TikTok payloads, but sent to AppMetrica under the TikTok
            // install event name.
            val props = mutableMapOf(
                GAID_KEY to getGAID(app),
                "ip" to getIPAddress(),
                UA_KEY to System.getProperty(UA_PROPERTY_KEY),
                "timestamp" to System.currentTimeMillis()
            )
            AppMetrica.getReporter(app.applicationContext, key).reportEvent(
                EventName.INSTALL_APP.toString(),
                JSONObject(props).toString()
            )
            preferencesRepository.putBoolean(INSTALL_REPORTED_KEY, true)
        }
    }

    /**
     * Passes the given IDs to getTikTokProps explicitly, so its stored-value defaults are not used
     * here.
     */
    override fun reportLogin(playerId: Int, serverId: Int, nick: String) {
        val props = getTikTokProps(playerId, serverId, nick)
        val event = TTBaseEvent(
            EventName.LOGIN.toString(),
            props,
            UUID.randomUUID().toString()
        )
        TikTokBusinessSdk.trackTTEvent(event)
    }

    /**
     * The defaults read the stored account, server and nick, adding 1 to the stored server number.
     */
    fun getTikTokProps(playerId: Int = preferencesRepository.getInteger("USER_ACCOUNT_ID"),
                       serverId: Int = preferencesRepository.getInteger("USER_SERVER")+1,
                       nick: String = preferencesRepository.getString("players_nick")): JSONObject {
        // For playerId 42 and serverId 3 this gives 42_3, which fills both external_id and
        // player_id_server_id, while nick_server becomes nick_3.
        val externalId = "${playerId}_${serverId}".trim()
        return JSONObject().apply {
            put(GAID_KEY, getGAID(app))
            put("ip", getIPAddress())
            put(UA_KEY, System.getProperty(UA_PROPERTY_KEY))
            put("timestamp", System.currentTimeMillis())
            put(EXTERNAL_ID_KEY, externalId)
            put(PLAYER_ID_SERVER_ID_KEY, externalId)
            put(NICK_SERVER_CUSTOM_KEY, "${nick}_${serverId}")
            // source and ttclid come from the deferred deeplink callback, so their values depend
            // on whether it has already run.
            put(
                "source",
                preferencesRepository.getString("install_source")
            )
            put(
                "ttclid",
                preferencesRepository.getString("ttclid")
            )
        }
    }

    /**
     * Builds a TikTok purchase event that carries typed value and contents plus the same device
     * and player fields as properties.
     */
    override suspend fun reportPurchase(
        playerId: Int,
        serverId: Int,
        amount: String,
        currency: String,
        nick: String,
        productId: String,
        bc: Int
    ) {
        val externalId = "${playerId}_${serverId}".trim()
        // Comma decimals become dots, so 99,90 reads as 99.90 before the two numeric parses below.
        val sanitizedAmount = amount.replace(',', '.')
        val amountValue = sanitizedAmount.toDoubleOrZero()
        // The float goes to the content item's price and the double to the event value and the
        // value property.
        val priceValue = sanitizedAmount.toFloatOrZero()
        // Unknown codes fall back to RUB for the typed currency, while the currency property below
        // keeps the caller's code, uppercased.
        val mappedCurrency = toTikTokCurrency(currency) ?: TTContentsEventConstants.Currency.RUB
        val props = JSONObject().apply {
            put(GAID_KEY, getGAID(app))
            put("ip", getIPAddress())
            put(UA_KEY, System.getProperty(UA_PROPERTY_KEY))
            put("timestamp", System.currentTimeMillis())
            put(EXTERNAL_ID_KEY, externalId)
            put(PLAYER_ID_SERVER_ID_KEY, externalId)
            put(NICK_SERVER_CUSTOM_KEY, "${nick}_${serverId}")
            put("currency", currency.uppercase())
            put(VALUE_KEY, amountValue)
            put(
                "source",
                preferencesRepository.getString("install_source")
            )
            put(
                "ttclid",
                preferencesRepository.getString("ttclid")
            )
            put("bc", bc)
        }

        // One item with quantity 1 and productId as both ID and name, so its price equals the
        // whole amount.
        val contents = arrayOf(
            TTContentParams.newBuilder()
                .setContentId(productId)
                .setPrice(priceValue)
                .setQuantity(1)
                .setContentName(productId)
                .build()
        )

        // The JSON payload is attached through the builder's properties alongside the typed
        // fields.
        val event = TTPurchaseEvent.newBuilder()
            .setDescription(productId)
            .setCurrency(mappedCurrency)
            .setValue(amountValue)
            .setContents(contents)
            .setContentType(INAPP_KEY)
            .apply { properties = props }
            .build()

        TikTokBusinessSdk.trackTTEvent(event)
    }

    /**
     * Matches the code to the SDK enum by name after uppercasing; valueOf throws for names the
     * enum lacks, and that becomes null.
     */
    fun toTikTokCurrency(currency: String): TTContentsEventConstants.Currency? {
        return try {
            TTContentsEventConstants.Currency.valueOf(currency.uppercase())
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * A null ID gives an empty string and any exception gives String.empty(), so the result is
     * never null.
     */
    fun getGAID(context: Context): String {
        return try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            adInfo.id ?: ""
        } catch (e: Exception) {
            String.empty()
        }
    }

}
