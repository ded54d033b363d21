/*
 * Runs a Google Play license check and reports its outcome through a callback supplied by the
 * caller. The constructor builds a LicenseChecker from a ServerManagedPolicy, keyed on SALT, the
 * package name and the device's ANDROID_ID, plus the embedded public key. doCheck stores the
 * callback and starts the check, and the inner callback class turns each library verdict into a
 * pair of a granted flag and a message. onDestroy passes teardown on to the checker.
 */
package de.jaltara.pwa.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.google.android.vending.licensing.AESObfuscator
import com.google.android.vending.licensing.LicenseChecker
import com.google.android.vending.licensing.LicenseCheckerCallback
import com.google.android.vending.licensing.ServerManagedPolicy

class LicenseValidator(
    context: Context,
) {
    /**
     * Looper.myLooper()!! throws unless the validator is built on a thread that has a Looper, such
     * as the main thread.
     */
    private var mHandler: Handler = Handler(Looper.myLooper()!!)
    private var mChecker: LicenseChecker
    private var mLicenseCheckerCallback: LicenseCheckerCallback
    /**
     * Replaced on each doCheck call, so only the most recent callback receives later results.
     */
    private var onResult: (Boolean, String) -> Unit = { _, _ -> }

    init {

        val deviceId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        mLicenseCheckerCallback = MyLicenseCheckerCallback()
        val aesObfuscator = AESObfuscator(SALT, context.packageName, deviceId)
        val serverManagedPolicy = ServerManagedPolicy(context, aesObfuscator)

        mChecker = LicenseChecker(context, serverManagedPolicy, BASE64_PUBLIC_KEY)

    }

    fun doCheck(
        onResult: (Boolean, String) -> Unit = { _, _ -> },
    ) {
        this.onResult = onResult
        mChecker.checkAccess(mLicenseCheckerCallback)
    }

    fun onDestroy() {
        mChecker.onDestroy()
    }

    // Callback
    private inner class MyLicenseCheckerCallback : LicenseCheckerCallback {
        override fun allow(policyReason: Int) {
            val msg = "allow: " + policyReason
            Log.d("LicenseValidator", msg)
            onResult(true, msg)
        }

        override fun dontAllow(policyReason: Int) {
            val msg = "dontAllow: " + policyReason
            Log.d("LicenseValidator", msg)
            // This method and applicationError both pass false, so only the message prefix tells a
            // denial from an error.
            onResult(false, msg)
        }

        override fun applicationError(errorCode: Int) {
            val msg = "applicationError: $errorCode"
            Log.d("LicenseValidator", msg)
            onResult(false, msg)
        }
    }

    companion object {
        // Base64-encoded public key used to verify license responses
        private const val BASE64_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqJB2RTYulAKW5RDzu4CjBNU72UgYKrIdu4nEYpkN/J4jc6kXLLJy9w78Uk+4GIM3goddyDCvq6oFJqfdih1wCpxZjea1rQUdMhYR3gWL3TlAU7TeWMe8fhzdtIefCvmHaFu5sscSZHuP6uVSayOyWeaFYhi55OpLa78/lcn2WfO3vU1jkehg8NSM/OXQLAyISpHF6mPtxYuJSAdZeRsuUfQlrCyzM07ah9KwUQWJuHmmkuh4zF1ksihCZtUvDAuuz7Cmm0QXNZeOhrVRfttGtcQmYyn/VkhMYU4N4AA/DB2EmkspSLRCgTToJ14/sv4pJQGaMTGgLIUfDZg7uZQL1wIDAQAB"
    }
}

// Salt for the license obfuscator (placeholder values)
val SALT = byteArrayOf(
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
)
