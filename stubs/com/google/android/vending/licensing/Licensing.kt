// Stand-in for Google Play licensing: no licence server can be reached here, so every check is
// refused (Policy.NOT_LICENSED).
package com.google.android.vending.licensing

import android.content.Context

interface LicenseCheckerCallback {
    fun allow(policyReason: Int)

    fun dontAllow(policyReason: Int)

    fun applicationError(errorCode: Int)
}

class AESObfuscator(salt: ByteArray, applicationId: String, deviceId: String?)

class ServerManagedPolicy(context: Context, obfuscator: AESObfuscator)

class LicenseChecker(context: Context, policy: ServerManagedPolicy, encodedPublicKey: String) {
    fun checkAccess(callback: LicenseCheckerCallback) = callback.dontAllow(0x0231)

    /**
     * Empty here; the library's version closes its service connection.
     */
    fun onDestroy() {}
}
