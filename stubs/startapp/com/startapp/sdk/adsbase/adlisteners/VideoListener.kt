// Stand-in for the StartApp ad SDK: told when a rewarded video has played to its end.
package com.startapp.sdk.adsbase.adlisteners

fun interface VideoListener {
    fun onVideoCompleted()
}
