/*
 * Shows StartApp ads unless the premium flag is set. init sets up the SDK once and turns off its
 * splash and automatic interstitials. onPageVisited counts page visits, shows an interstitial that
 * was loaded earlier on every fourth visit, and starts loading the next one ahead of time.
 * PrePlaybackAdScreen loads a rewarded video and calls onFinished at most once. The call comes
 * from whichever happens first: the ad closes, the ad fails to display, the load fails, or the
 * timeout runs out.
 */
package com.android.firego

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AdManager {

    private const val STARTAPP_APP_ID = "YOUR_STARTAPP_APP_ID"

    // Interstitial cada 4 páginas visitadas
    private const val PAGES_BETWEEN_INTERSTITIALS = 4
    /**
     * Counts visits since the last interstitial turn. It resets to 0 on the fourth visit even when
     * no ad is loaded, so a turn with no ad waits another four visits.
     */
    private var pageCounter = 0

    // Pre-loaded interstitial so it shows without delay
    private var preloadedInterstitial: StartAppAd? = null


    /**
     * Changed only by updatePremiumStatus. While true, onPageVisited and preloadInterstitial
     * return at once and shouldShowPrePlaybackAd returns false.
     */
    private var isPremiumUser: Boolean = false

    fun isPremiumUser(): Boolean = isPremiumUser

    /**
     * PrePlaybackAdScreen turns this into milliseconds: 8 * 1000L = 8000 ms.
     */
    const val MAX_AD_LOAD_TIMEOUT_SECONDS = 8

    /**
     * Makes a second call to init do nothing.
     */
    private var initialized = false

    fun init(context: Context) {
        if (initialized) return
        initialized = true
        StartAppSDK.init(context, STARTAPP_APP_ID, true)
        StartAppAd.disableSplash()
        StartAppAd.disableAutoInterstitial()
    }

    /**
     * Only flips the flag; it takes effect from the next call that checks it.
     */
    fun updatePremiumStatus(tvActive: Boolean) {
        isPremiumUser = tvActive
    }

    // ── Pre-cargar interstitial en background ─────────────────────────────────
    private fun preloadInterstitial(context: Context) {
        if (isPremiumUser) return
        val ad = StartAppAd(context)
        ad.loadAd(object : AdEventListener {
            // Stores the StartAppAd instance that called loadAd, which onPageVisited later shows.
            override fun onReceiveAd(loadedAd: Ad) { preloadedInterstitial = ad }
            // Clears the slot, so the next visit starts a new load.
            override fun onFailedToReceiveAd(failedAd: Ad?) { preloadedInterstitial = null }
        })
    }

    // ── Call on every page navigation ─────────────────────────────────────────
    fun onPageVisited(activity: Activity) {
        if (isPremiumUser) return
        // Example: visits 1 to 3 raise the counter to 3; visit 4 reaches 4, resets it to 0 and
        // shows the loaded ad, if there is one.
        pageCounter++
        if (pageCounter >= PAGES_BETWEEN_INTERSTITIALS) {
            pageCounter = 0
            // If nothing is loaded yet, this turn passes without an ad.
            preloadedInterstitial?.let { ad ->
                ad.showAd()
                // Clears the slot so the same ad is not shown twice; the null check below then
                // starts loading a new one at once.
                preloadedInterstitial = null
            }
        }
        // Pre-load the next interstitial so it's ready
        if (preloadedInterstitial == null) {
            // Runs on any non-premium visit while the slot is empty.
            preloadInterstitial(activity)
        }
    }

    // ── Whether an ad should be shown before playback ─────────────────────────
    fun shouldShowPrePlaybackAd(): Boolean = !isPremiumUser


}

/**
 * Does not check the premium flag itself. It shows a black loading screen while a rewarded video
 * loads and plays.
 */
@Composable
fun PrePlaybackAdScreen(onFinished: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Compose state, so changing it in the ad callbacks redraws the label.
    var statusText by remember { mutableStateOf("Buscando contenido patrocinado…") }
    var isFinished by remember { mutableStateOf(false) }

    // onFinished se llama una sola vez, venga de donde venga el aviso.
    val proceedToPlayer = remember(onFinished) {
        {
            // isFinished is remembered state, so the guard still holds after recomposition. The
            // timeout, the video listener and every display or failure path all share this guard.
            if (!isFinished) {
                isFinished = true
                onFinished()
            }
        }
    }

    // The Unit key makes this run once while the screen stays in composition, so recomposition
    // does not reload the ad.
    LaunchedEffect(Unit) {
        // Timeout de seguridad: pasados 8s, entramos al reproductor igualmente
        scope.launch {
            // This runs alongside the ad load and is not cancelled when the ad ends early; the
            // isFinished guard turns its late call into a no-op. The scope comes from
            // rememberCoroutineScope, so leaving composition cancels it.
            delay(AdManager.MAX_AD_LOAD_TIMEOUT_SECONDS * 1000L)
            proceedToPlayer()
        }

        val startAppAd = StartAppAd(context)

        // Al completar el vídeo, entramos al reproductor
        startAppAd.setVideoListener {
            proceedToPlayer()
        }

        // REWARDED_VIDEO mode, so the setVideoListener callback above can fire when the video
        // completes.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, object : AdEventListener {
            override fun onReceiveAd(ad: Ad) {
                statusText = "Anuncio encontrado..."
                val shown = startAppAd.showAd(object : AdDisplayListener {
                    override fun adHidden(ad: Ad) = proceedToPlayer()
                    override fun adDisplayed(ad: Ad) {}
                    override fun adClicked(ad: Ad) {}
                    // Anuncio no se mostró → pasar sin esperar
                    override fun adNotDisplayed(ad: Ad) = proceedToPlayer()
                })
                // When showAd returns false, no display callback is relied on and playback starts
                // at once.
                if (!shown) proceedToPlayer()
            }

            override fun onFailedToReceiveAd(ad: Ad?) {
                // Fallo rápido: esperamos 500ms y entramos al reproductor
                statusText = "Iniciando reproductor..."
                // Uses the same remembered scope, so the 500 ms delay is dropped if the screen
                // leaves composition.
                scope.launch {
                    delay(500)
                    proceedToPlayer()
                }
            }
        })
    }

    // Pantalla oscura mientras se carga el anuncio
    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            CircularProgressIndicator(color = Color(0xFFE50914))
            Spacer(Modifier.height(24.dp))
            Text(statusText, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
}
