package com.android.firego

import android.app.Activity
import android.content.Context
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import com.startapp.sdk.adsbase.adlisteners.AdEventListener

object AdManager {

    /**
     * Passed to StartAppSDK.init exactly once, on the first init call.
     */
    private const val STARTAPP_APP_ID = "YOUR_STARTAPP_APP_ID"

    // Interstitial cada 4 páginas visitadas
    private const val PAGES_BETWEEN_INTERSTITIALS = 4
    /**
     * Counts visits since the last interstitial attempt; premium users never advance it.
     */
    private var pageCounter = 0

    // Pre-loaded interstitial so it shows without delay
    private var preloadedInterstitial: StartAppAd? = null


    private var isPremiumUser: Boolean = false

    fun isPremiumUser(): Boolean = isPremiumUser

    const val MAX_AD_LOAD_TIMEOUT_SECONDS = 8

    private var initialized = false

    fun init(context: Context) {
        // Repeated calls are ignored, so the SDK is initialised at most once per process.
        if (initialized) return
        initialized = true
        StartAppSDK.init(context, STARTAPP_APP_ID, true)
        StartAppAd.disableSplash()
        StartAppAd.disableAutoInterstitial()
    }

    fun updatePremiumStatus(tvActive: Boolean) {
        isPremiumUser = tvActive
    }

    // ── Pre-cargar interstitial en background ─────────────────────────────────
    private fun preloadInterstitial(context: Context) {
        if (isPremiumUser) return
        val ad = StartAppAd(context)
        ad.loadAd(object : AdEventListener {
            // The slot is filled only from the callback, once loading succeeds.
            override fun onReceiveAd(loadedAd: Ad) { preloadedInterstitial = ad }
            override fun onFailedToReceiveAd(failedAd: Ad?) { preloadedInterstitial = null }
        })
    }

    // ── Call on every page navigation ─────────────────────────────────────────
    fun onPageVisited(activity: Activity) {
        // Premium users get no interstitials and trigger no preloading.
        if (isPremiumUser) return
        pageCounter++
        if (pageCounter >= PAGES_BETWEEN_INTERSTITIALS) {
            // Resets even when no ad is ready. With 4, visits 4, 8 and 12 try to show an ad, and a
            // missing ad is not retried on visit 5.
            pageCounter = 0
            preloadedInterstitial?.let { ad ->
                ad.showAd()
                // Cleared after showing so the same ad is never shown twice.
                preloadedInterstitial = null
            }
        }
        // Pre-load the next interstitial so it's ready
        if (preloadedInterstitial == null) {
            // Also runs on the first visit, so an ad can be ready by the fourth.
            preloadInterstitial(activity)
        }
    }

    // ── Whether an ad should be shown before playback ─────────────────────────
    fun shouldShowPrePlaybackAd(): Boolean = !isPremiumUser


}
