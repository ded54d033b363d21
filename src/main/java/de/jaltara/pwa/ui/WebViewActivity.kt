package de.jaltara.pwa.ui

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.cleverpush.CleverPush
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import de.jaltara.pwa.PwaApplication
import de.jaltara.pwa.R
import de.jaltara.pwa.data.AppPrefs
import de.jaltara.pwa.data.RemoteConfigData
import de.jaltara.pwa.utils.LicenseValidator
import de.jaltara.pwa.utils.checkUrlAvailable
import de.jaltara.pwa.utils.generateUriFromRemoteConfig
import de.jaltara.pwa.utils.getOriginUrlFromRemoteConfigData
import de.jaltara.pwa.utils.handleError
import de.jaltara.pwa.utils.processReceivedUri
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class WebViewActivity : Activity(), PurchasesUpdatedListener {
    val dataStoreHelper get() = (application as PwaApplication).dataStoreHelper
    var mSplashContainer: View? = null
    private lateinit var mWebView: WebView
    private lateinit var mOnboardingButton: View
    private lateinit var mLicenseValidator: LicenseValidator
    private lateinit var mBillingClient: BillingClient
    private val mScope = MainScope()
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
                mScope.launch { PageFinishedStatusBarTask(this@WebViewActivity).run() }
            }
        }
        mOnboardingButton = findViewById(R.id.onboarding_button)!!
        mOnboardingButton.setOnClickListener { mScope.launch { OnboardingViewedTask(this@WebViewActivity).run() } }
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        mLicenseValidator = LicenseValidator(this)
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
            mRemoteConfig.value = RemoteConfigData(remoteConfig.getString("origin").ifEmpty { null })
        }
        mScope.launch { mRemoteConfig.collect(RemoteConfigCollector(this@WebViewActivity)) }
        mScope.launch { dataStoreHelper.getAppPrefsFlow().collect(AppPrefsCollector(this@WebViewActivity)) }
    }

    override fun onResume() {
        super.onResume()
        mScope.launch { PurchaseCheckTask(this@WebViewActivity).run() }
    }

    fun loadPreferredUrl(prefs: AppPrefs) {
        if (!prefs.isOnboardingViewed) {
            mOnboardingButton.visibility = View.VISIBLE
            return
        }
        mOnboardingButton.visibility = View.GONE
        val config = mRemoteConfig.value
        val uri = intent.data?.let { processReceivedUri(config, it) } ?: generateUriFromRemoteConfig(config)
        mScope.launch {
            val available = checkUrlAvailable(uri)
            LoadWebViewTask(this@WebViewActivity, if (available) uri else getOriginUrlFromRemoteConfigData(config)).run()
        }
    }

    fun loadWebView(uri: Uri) {
        mWebView.loadUrl(uri.toString())
    }

    @JavascriptInterface
    fun onThemeChanged(isDark: Boolean) {
        mScope.launch { ThemeChangedTask(this@WebViewActivity, isDark).run() }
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
        if (result.responseCode != OK) {
            result.handleError()
        } else if (purchases != null) {
            mScope.launch { PurchasesUpdatedTask(purchases, this@WebViewActivity).run() }
        }
    }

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

    override fun onDestroy() {
        mLicenseValidator.onDestroy()
        mBillingClient.endConnection()
        mScope.cancel()
        super.onDestroy()
    }

    private companion object {
        const val CLEVERPUSH_CHANNEL_ID = "dailypaper"
    }
}
