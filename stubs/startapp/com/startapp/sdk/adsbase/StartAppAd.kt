// Stand-in for the StartApp ad SDK's StartAppAd. It answers "no ad" to every load unless a test
// gives it a fill through `fill`; a shown ad is counted in `shownCount` and closes at once.
package com.startapp.sdk.adsbase

import android.content.Context
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import com.startapp.sdk.adsbase.adlisteners.VideoListener

class StartAppAd(private val context: Context) {

    enum class AdMode { AUTOMATIC, FULLPAGE, REWARDED_VIDEO }

    private var loaded: Ad? = null
    private var videoListener: VideoListener? = null

    fun loadAd(listener: AdEventListener) = loadAd(AdMode.AUTOMATIC, listener)

    fun loadAd(mode: AdMode, listener: AdEventListener) {
        if (fill) {
            listener.onReceiveAd(Ad().also { loaded = it })
        } else {
            listener.onFailedToReceiveAd(null)
        }
    }

    fun setVideoListener(listener: VideoListener) {
        videoListener = listener
    }

    fun showAd(): Boolean = showAd(null)

    fun showAd(listener: AdDisplayListener?): Boolean {
        val ad = loaded ?: return false.also { listener?.adNotDisplayed(Ad()) }
        loaded = null
        shownCount++
        listener?.adDisplayed(ad)
        videoListener?.onVideoCompleted()
        listener?.adHidden(ad)
        return true
    }

    companion object {
        /** Whether loads succeed. Only a test sets it. */
        @JvmStatic
        var fill = false

        @JvmStatic
        var shownCount = 0

        @JvmStatic
        fun disableSplash() {}

        @JvmStatic
        fun disableAutoInterstitial() {}
    }
}
