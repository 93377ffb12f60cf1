// Stand-in for the Google Mobile Ads native ad (play-services-ads-api is not served). The stand-in
// never delivers one; the type exists for the app's holders of a loaded ad.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import android.net.Uri

abstract class NativeAd {
    abstract class Image {
        abstract val drawable: Drawable?
        abstract val uri: Uri?
    }

    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val icon: Image?
    abstract fun destroy()
}
