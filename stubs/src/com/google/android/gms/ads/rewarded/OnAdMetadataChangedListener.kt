// Stand-in for the Google Mobile Ads ad-metadata listener (play-services-ads-api is not served).
package com.google.android.gms.ads.rewarded

fun interface OnAdMetadataChangedListener {
    fun onAdMetadataChanged()
}
