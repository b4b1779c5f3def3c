// Stand-in for the StartApp ad SDK: told what became of a shown ad.
package com.startapp.sdk.adsbase.adlisteners

import com.startapp.sdk.adsbase.Ad

interface AdDisplayListener {
    fun adHidden(ad: Ad)
    fun adDisplayed(ad: Ad)
    fun adClicked(ad: Ad)
    fun adNotDisplayed(ad: Ad)
}
