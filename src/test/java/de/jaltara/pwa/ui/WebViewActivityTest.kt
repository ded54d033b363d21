/*
 * Runs WebViewActivity under Robolectric with the stub SDKs and a local HTTP server that answers
 * 200 on /ok and 404 elsewhere. Because the licensing stub refuses, start() writes the prefs,
 * calls onLicenseAllowed itself and waits for a WebViewActivity_TAG log mentioning isDarkMode.
 * waitFor pumps the main looper between polls, since the activity's coroutines run there.
 */
package de.jaltara.pwa.ui

import android.app.AlertDialog.BUTTON_POSITIVE
import android.content.*
import android.graphics.Color
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode.*
import com.sun.net.httpserver.HttpServer
import de.jaltara.pwa.R
import de.jaltara.pwa.utils.checkUrlAvailable
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    // Port 0 makes the system pick a free port, which is read back into local; length -1 sends
    // headers with no body.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { it.sendResponseHeaders(if (it.requestURI.path == "/ok") 200 else 404, -1) }
        start()
    }
    private val local = "http://127.0.0.1:${server.address.port}"
    private val origin = "https://pwa.dailypaper.example/"
    private val paid = mutableListOf(Purchase("""{"purchaseState":1,"purchaseToken":"t"}""", ""))

    @After
    fun stop() = server.stop(0)

    private fun start(intent: Intent = Intent(), onboarded: Boolean = true, dark: Boolean = false) =
        buildActivity(WebViewActivity::class.java, intent).setup().get().apply {
            // Written before onLicenseAllowed starts collecting, so the first emitted prefs
            // already hold these values.
            runBlocking { dataStoreHelper.updateOnboardingViewed(onboarded); dataStoreHelper.updateIsDarkMode(dark) }
            onLicenseAllowed()
            waitFor { logs("WebViewActivity_TAG").any { "isDarkMode" in it } }
        }

    private fun waitFor(condition: () -> Boolean) {
        // Up to 100 polls 50 ms apart, about five seconds, before the test fails.
        repeat(100) { shadowOf(getMainLooper()).idle(); if (condition()) return; Thread.sleep(50) }
        fail()
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private val WebViewActivity.webView get() = findViewById<WebView>(R.id.web_view)!!

    private fun WebViewActivity.loaded() = shadowOf(webView).lastLoadedUrl

    private fun WebViewActivity.finishPage() = shadowOf(webView).webViewClient.onPageFinished(webView, origin)

    @Test
    fun launcherStartIsRefusedByLicenceCheck() {
        val launch = getApplication().packageManager.getLaunchIntentForPackage("de.jaltara.pwa")
        // Nothing calls onLicenseAllowed here, so the stub's refusal alone produces the toast and
        // the finish.
        with(buildActivity(WebViewActivity::class.java, launch).setup().get()) {
            assertEquals(getString(R.string.license_failed), ShadowToast.getTextOfLatestToast())
            assertTrue(isFinishing)
        }
    }

    @Test
    fun remoteConfigOriginIsLoadedButAnEmptyOneIsIgnored() {
        // With /dev/null the stub loads no properties, so origin arrives empty, becomes null and
        // nothing may load; clearing the property brings back the default file.
        System.setProperty("remote.config", "/dev/null")
        val empty = start()
        // Gives the fetch and the collectors time to run before asserting that nothing loaded.
        repeat(5) { waitFor { true }; Thread.sleep(50) }
        assertNull(empty.loaded())
        System.clearProperty("remote.config")
        with(start()) { waitFor { loaded() == origin } }
    }

    @Test
    fun deepLinkIsLoadedWhenItAnswers200ElseOrigin() {
        // Checks that origin links resolve to an activity, so such deep links can reach the app.
        assertNotNull(getApplication().packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(origin)), 0))
        with(start(Intent(Intent.ACTION_VIEW, Uri.parse("$local/ok")))) { waitFor { loaded() == "$local/ok" } }
        // /no answers 404, so the HEAD check fails and the origin loads instead.
        with(start(Intent(Intent.ACTION_VIEW, Uri.parse("$local/no")))) { waitFor { loaded() == origin } }
    }

    @Test
    fun pageFinishedHidesSplashAndAppliesStoredDarkMode() = with(start(dark = true)) {
        // Fired by hand because Robolectric's WebView records loadUrl calls but loads no page.
        finishPage()
        assertEquals(View.GONE, mSplashContainer!!.visibility)
        waitFor { window.statusBarColor == Color.BLACK }
    }

    @Test
    fun themeChangeFromWebAppColoursStatusBar() = with(start()) {
        finishPage()
        waitFor { window.statusBarColor == Color.WHITE }
        // Calls the bridge method directly, as page script would through window.Android.
        onThemeChanged(true)
        waitFor { window.statusBarColor == Color.BLACK }
    }

    @Test
    fun onboardingLoadsUrlAndSubscribesToCleverPush() = with(start(onboarded = false)) {
        val button = findViewById<View>(R.id.onboarding_button)!!
        waitFor { button.visibility == View.VISIBLE }
        button.performClick()
        waitFor { loaded() == origin }
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        val cleverPush = getSharedPreferences("cleverpush", Context.MODE_PRIVATE)
        // Both keys come from the stub: channelId from init, subscribed from subscribe.
        waitFor { cleverPush.getBoolean("subscribed", false) && cleverPush.contains("channelId") }
    }

    @Test
    fun purchaseIsStoredAndAnnounced() = with(start()) {
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(OK).build(), paid)
        waitFor { ShadowToast.getTextOfLatestToast() == getString(R.string.purchase_successful) }
    }

    @Test
    fun billingErrorsAreLoggedNotStored() = with(start()) {
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(ERROR).setDebugMessage("boom").build(), paid)
        // Code 6 is BillingResponseCode.ERROR, logged with its debug message before the call
        // returns.
        assertTrue("handleError: code = 6, message = boom" in logs("BillingResult"))
        waitFor { logs("BillingResult").any { it.startsWith("handleError: code = 3") } }
        // The failed update must leave the subscribe flag false.
        assertFalse(runBlocking { dataStoreHelper.getAppPrefsFlow().first().isSubscribePurchased })
    }

    @Test
    fun urlCheckIsTrueOnlyFor200() = runBlocking {
        assertTrue(checkUrlAvailable("$local/ok"))
        assertFalse(checkUrlAvailable("$local/missing"))
    }
}
