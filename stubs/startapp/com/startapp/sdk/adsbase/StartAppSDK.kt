// Stand-in for the StartApp ad SDK (com.startapp.sdk.adsbase), which is not served by any open
// registry. Only the members that AdManager.kt calls are here. It never shows a real ad.
package com.startapp.sdk.adsbase

import android.content.Context

object StartAppSDK {
    var initializedWith: String? = null
        private set

    @JvmStatic
    fun init(context: Context, appId: String, returnAdsEnabled: Boolean) {
        initializedWith = appId
    }
}
