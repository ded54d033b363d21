/*
 * Hosts the web app in a WebView. onCreate sets up the views, the billing client and the licence
 * check. A refusal finishes the activity, and only onLicenseAllowed connects billing, fetches the
 * origin and starts collecting the config and preference flows. All async steps run on one
 * main-thread scope that onDestroy cancels, and page script can call in through the `Android`
 * bridge.
 */
package de.jaltara.pwa.ui

import android.app.*
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.*
import android.widget.Toast
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.cleverpush.CleverPush
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import de.jaltara.pwa.*
import de.jaltara.pwa.data.*
import de.jaltara.pwa.utils.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableStateFlow

private const val CLEVERPUSH_CHANNEL_ID = "dailypaper"

class WebViewActivity : Activity(), PurchasesUpdatedListener {
    val dataStoreHelper get() = (application as PwaApplication).dataStoreHelper
    var mSplashContainer: View? = null
    private lateinit var mWebView: WebView
    private lateinit var mOnboardingButton: View
    private lateinit var mLicenseValidator: LicenseValidator
    private lateinit var mBillingClient: BillingClient
    /**
     * MainScope uses the main dispatcher and a SupervisorJob, so one failing task leaves the
     * others running.
     */
    private val mScope = MainScope()
    /**
     * Empty until the fetch completes; StateFlow drops equal values, so an unchanged origin emits
     * nothing.
     */
    private val mRemoteConfig = MutableStateFlow(RemoteConfigData())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        mSplashContainer = findViewById(R.id.splash_container)
        mWebView = findViewById(R.id.web_view)!!
        mWebView.settings.javaScriptEnabled = true
        mWebView.addJavascriptInterface(this, "Android")
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                mSplashContainer?.visibility = View.GONE
                launch { PageFinishedStatusBarTask(this@WebViewActivity).run() }
            }
        }
        mOnboardingButton = findViewById(R.id.onboarding_button)!!
        mOnboardingButton.setOnClickListener { launch { OnboardingViewedTask(this).run() } }
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        mLicenseValidator = LicenseValidator(this)
        // Billing, remote config and preferences are set up only on approval; a refusal shows a
        // toast and closes the activity.
        mLicenseValidator.doCheck { allowed, _ ->
            if (allowed) {
                onLicenseAllowed()
            } else {
                Toast.makeText(this, R.string.license_failed, Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    fun onLicenseAllowed() {
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != OK) result.handleError()
            }

            override fun onBillingServiceDisconnected() {}
        })
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            // An empty `origin` becomes null; this also runs on failed fetches, which keep the
            // values last activated.
            mRemoteConfig.value = RemoteConfigData(remoteConfig.getString("origin").ifEmpty { null })
        }
        // The StateFlow delivers its current value at once; both collections last until the scope
        // is cancelled.
        launch { mRemoteConfig.collect(RemoteConfigCollector(this)) }
        launch { dataStoreHelper.getAppPrefsFlow().collect(AppPrefsCollector(this)) }
    }

    override fun onResume() {
        super.onResume()
        launch { PurchaseCheckTask(this).run() }
    }

    /**
     * Until onboarding is viewed, only the button shows. Otherwise an intent deep link beats the
     * config URL, and the chosen URL loads only if a HEAD check gets 200; if not, the config
     * origin or the built-in fallback loads. A deep link answering 404 therefore loads the origin.
     */
    fun loadPreferredUrl(prefs: AppPrefs) {
        if (!prefs.isOnboardingViewed) {
            mOnboardingButton.visibility = View.VISIBLE
            return
        }
        mOnboardingButton.visibility = View.GONE
        // Before the fetch completes this is the empty default, so the built-in URLs are used.
        val config = mRemoteConfig.value
        val uri = intent.data?.let { processReceivedUri(config, it) } ?: generateUriFromRemoteConfig(config)
        // The network check runs inside the launched task, so the main thread is not blocked.
        launch { LoadWebViewTask(this, if (checkUrlAvailable(uri)) uri else getOriginUrlFromRemoteConfigData(config)).run() }
    }

    fun loadWebView(uri: Uri) {
        mWebView.loadUrl(uri.toString())
    }

    @JavascriptInterface
    fun onThemeChanged(isDark: Boolean) {
        launch { ThemeChangedTask(this, isDark).run() }
    }

    fun initCleverPush() {
        CleverPush.getInstance(this).init(CLEVERPUSH_CHANNEL_ID)
    }

    fun showCleverPushDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.cleverpush_message)
            .setPositiveButton(R.string.subscribe) { _, _ -> CleverPush.getInstance(this).subscribe() }
            .setNegativeButton(R.string.not_now, null)
            .show()
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Any non-OK code goes to handleError; an OK result with null purchases does nothing.
        if (result.responseCode != OK) result.handleError() else if (purchases != null) launch { PurchasesUpdatedTask(purchases, this).run() }
    }

    /**
     * Only PURCHASED proceeds; the acknowledgement is not awaited, so the flag is stored whatever
     * its result.
     */
    suspend fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            mBillingClient.acknowledgePurchase(params) { if (it.responseCode != OK) it.handleError() }
        }
        dataStoreHelper.updateSubscribePurchased(true)
    }

    fun informAboutSuccessfulPurchase() {
        Toast.makeText(this, R.string.purchase_successful, Toast.LENGTH_LONG).show()
    }

    private fun launch(task: suspend () -> Unit) = mScope.launch { task() }

    override fun onDestroy() {
        mLicenseValidator.onDestroy()
        mBillingClient.endConnection()
        mScope.cancel()
        super.onDestroy()
    }
}
