// Stand-in for the Google Mobile Ads H5 ads event listener (play-services-ads-api is not served).
package com.google.android.gms.ads.h5

fun interface OnH5AdsEventListener {
    fun onH5AdsEvent(event: String)
}
