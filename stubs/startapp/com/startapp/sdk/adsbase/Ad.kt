// Stand-in for the StartApp ad SDK: the loaded ad that listeners receive.
package com.startapp.sdk.adsbase

class Ad
