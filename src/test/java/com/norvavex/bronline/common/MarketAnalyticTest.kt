/* Tests of the analytics engine the app creates; ShadowAppMetrica records the AppMetrica calls. */
package com.norvavex.bronline.common

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.game.core.utils.payment.model.BillingPurchaseRequest
import com.norvavex.bronline.game.core.viewmodel.reportPurchaseRequest
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.contents.*
import com.tiktok.appevents.contents.TTContentsEventConstants.Currency
import io.appmetrica.analytics.*
import io.appmetrica.analytics.profile.UserProfile
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*

@Implements(AppMetrica::class)
class ShadowAppMetrica {
    // Static state shared by every test; @Before clears only calls, while fail clears itself after
    // one throw.
    companion object {
        /**
         * Each shadowed AppMetrica call appends a short tag; tests compare whole tags or just the
         * first word.
         */
        val calls = mutableListOf<String>()
        /**
         * Captured on request so a test can deliver deeplink parameters as if AppMetrica had
         * loaded them.
         */
        lateinit var listener: DeferredDeeplinkParametersListener
        /**
         * When set, the next call on any reporter throws IllegalStateException("offline") through
         * error() and resets the flag, so exactly one call fails.
         */
        var fail = false

        @JvmStatic @Implementation fun resumeSession(a: Activity) { calls += "resume" }
        @JvmStatic @Implementation fun pauseSession(a: Activity) { calls += "pause" }
        @JvmStatic @Implementation fun reportAppOpen(a: Activity) { calls += "open" }
        /**
         * Records only how many updates the profile holds, not their contents.
         */
        @JvmStatic @Implementation fun reportUserProfile(p: UserProfile) { calls += "profile ${p.userProfileUpdates.size}" }
        @JvmStatic @Implementation fun setUserProfileID(id: String) { calls += "id $id" }
        @JvmStatic @Implementation fun requestDeferredDeeplink(l: DeferredDeeplinkListener) { calls += "deeplink" }
        @JvmStatic @Implementation fun requestDeferredDeeplinkParameters(l: DeferredDeeplinkParametersListener) { listener = l }
        /**
         * Returns a proxy IReporter: only reportEvent is recorded, together with the key the
         * reporter was requested with, e.g. "event <key> [ev, {}]".
         */
        @JvmStatic @Implementation fun getReporter(c: Context, key: String) =
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IReporter::class.java)) { _, m, a ->
                if (fail) { fail = false; error("offline") }
                if (m.name == "reportEvent") calls += "event $key ${a.toList()}"; null
            } as IReporter
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAppMetrica::class])
class MarketAnalyticTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Read on each use, so it always reaches the engine MarketAnalytic currently holds.
     */
    private val engine get() = MarketAnalytic.getEngine() as AnalyticEngineYandexAppMetrica
    private val calls = ShadowAppMetrica.calls
    private val events = TikTokBusinessSdk.trackedEvents
    /**
     * Requires exactly one tracked event, and that event must be a TTPurchaseEvent.
     */
    private val purchase get() = events.single() as TTPurchaseEvent
    private fun pref(vararg k: String) = k.map { Preferences.getString(app, it) }
    /**
     * Requests first so the shadow captures the listener, then delivers the pairs; with no pairs
     * the map is empty.
     */
    private fun deeplink(vararg p: Pair<String, String>) {
        engine.requestDeferredDeeplinkParameters()
        ShadowAppMetrica.listener.onParametersLoaded(mutableMapOf(*p))
    }

    @Before
    fun reset() { calls.clear(); events.clear() }

    @Test
    fun engineAfterInitialiseOnly() {
        assertTrue(MarketAnalytic.getEngine() is AnalyticEngineYandexAppMetrica)
        // Clears the private _engine field by reflection to show getEngine throws
        // NullPointerException once no engine is set.
        MarketAnalytic::class.java.getDeclaredField("_engine").apply { isAccessible = true }.set(MarketAnalytic, null)
        assertThrows(NullPointerException::class.java) { MarketAnalytic.getEngine() }
    }

    @Test
    fun activityReportsOpenThenSessions() {
        // setup runs create, start and resume, then pause; the app-open event and deeplink request
        // must come before the resume.
        Robolectric.buildActivity(JNIActivity::class.java).setup().pause()
        assertEquals(listOf("open", "event", "deeplink", "resume", "pause"), calls.map { it.substringBefore(' ') })
    }

    @Test
    fun eventAndProfileCalls() {
        engine.reportEvent("ev", "{}")
        engine.setNickServer("al_3")
        engine.setUserId("42")
        // The reporter is requested with the appmetrica_api_key string, so the key shows in the
        // recorded event.
        assertEquals("event ${app.getString(R.string.appmetrica_api_key)} [ev, {}]", calls[0])
        assertEquals(listOf("profile 2", "id 42"), calls.drop(1))
    }

    @Test
    fun deeplinkParametersStoredAndTracked() {
        // Expects source and ttclid to be stored in preferences and one INSTALL_APP event carrying
        // both.
        deeplink("source" to "ads", "ttclid" to "c1")
        assertEquals(listOf("ads", "c1"), pref("install_source", "ttclid"))
        val e = events.single()
        assertEquals(listOf("INSTALL_APP", "ads", "c1", "deeplink"),
            listOf(e.eventName, e.properties["source"], e.properties["ttclid"], calls[0]))
    }

    @Test
    fun installReportedOnceAfterSuccess() {
        // The first report throws, so the flag stays unset; the next two calls report INSTALL_APP
        // only once and set the flag.
        ShadowAppMetrica.fail = true
        assertThrows(IllegalStateException::class.java) { engine.reportInstallIfFirstTime() }
        assertFalse(Preferences.getBoolean(app, INSTALL_REPORTED_KEY))
        repeat(2) { engine.reportInstallIfFirstTime() }
        assertEquals(1, calls.count { "INSTALL_APP" in it })
        assertTrue(Preferences.getBoolean(app, INSTALL_REPORTED_KEY))
    }

    @Test
    fun loginTrackedAndPropsDefaults() {
        Preferences.putString(app, "install_source", "ads")
        engine.reportLogin(42, 3, "bob")
        // Written after reportLogin, so the login event keeps 42_3 while getTikTokProps reads
        // account 7 and server 2, which the test expects as suffix _3.
        app.getSharedPreferences("bronline_prefs", 0).edit().putInt("USER_ACCOUNT_ID", 7).putInt("USER_SERVER", 2)
            .putString("players_nick", "al").commit()
        val (p, d) = events.single().properties to engine.getTikTokProps()
        assertEquals(listOf("LOGIN", "42_3", "bob_3", "ads", "", "7_3", "al_3"), listOf(events[0].eventName,
            p["external_id"], p["nick_server"], p["source"], p["ttclid"], d["external_id"], d["nick_server"]))
    }

    @Test
    fun purchaseRequestTracked() {
        // "99,90" is expected to parse as 99.90 and "usd" to become Currency.USD, with one content
        // item priced as a float.
        runBlocking { reportPurchaseRequest(BillingPurchaseRequest(42, 3, "99,90", "usd", "bob", "gem", 5)) }
        val e = purchase
        assertEquals(listOf(99.90, Currency.USD, "USD", "42_3", 5),
            listOf(e.value, e.currency, e.properties["currency"], e.properties["external_id"], e.properties["bc"]))
        assertEquals(listOf(TTContentParams("gem", 99.90f, 1, "gem")), e.contents.toList())
    }

    @Test
    fun unknownCurrencyIsRub() {
        // An unknown code falls back to Currency.RUB, but the property keeps the upper-cased
        // "XYZ".
        runBlocking { engine.reportPurchase(1, 1, "5", "xyz", "n", "p", 0) }
        assertEquals(Currency.RUB to "XYZ", purchase.currency to purchase.properties["currency"])
    }

    @Test
    fun noSourceIsUnknownEmptyTtclidKept() {
        // An empty ttclid keeps the stored "old", a missing source is stored as "unknown", and
        // both events carry an empty ttclid.
        Preferences.putString(app, "ttclid", "old")
        deeplink("ttclid" to "")
        deeplink()
        assertEquals(listOf("unknown", "old"), pref("install_source", "ttclid"))
        assertEquals(listOf("", ""), events.map { it.properties["ttclid"] })
    }
}
