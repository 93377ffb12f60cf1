// Stand-in for the Google Mobile Ads public API (play-services-ads-api is not served): MobileAds,
// RequestConfiguration, AdRequest and the error types. No ads are loaded; every load reports
// "no fill" through the caller's callback.
package com.google.android.gms.ads

import android.content.Context

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null) {
    override fun toString(): String = "AdError(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String, cause: AdError? = null) :
    AdError(code, message, domain, cause) {
    override fun toString(): String = "LoadAdError(code=$code, message=$message, domain=$domain)"

    companion object {
        /** The load that every request of the stand-in ends with. */
        @JvmStatic
        fun noFill(): LoadAdError = LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show.", MobileAds.ERROR_DOMAIN)
    }
}

class AdRequest private constructor(val keywords: Set<String>, val contentUrl: String?) {
    class Builder {
        private val keywords = LinkedHashSet<String>()
        private var contentUrl: String? = null
        fun addKeyword(keyword: String) = apply { keywords.add(keyword) }
        fun setContentUrl(url: String) = apply { contentUrl = url }
        fun build(): AdRequest = AdRequest(keywords.toSet(), contentUrl)
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3
    }
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

/**
 * The real RequestConfiguration also carries the child-directed, under-age and maximum content
 * rating settings; this stub keeps only the test device ids, so toBuilder copies just those.
 */
class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    fun toBuilder(): Builder = Builder().setTestDeviceIds(testDeviceIds)

    class Builder {
        private var testDeviceIds: List<String> = emptyList()
        fun setTestDeviceIds(ids: List<String>?) = apply { testDeviceIds = ids?.toList() ?: emptyList() }
        fun build(): RequestConfiguration = RequestConfiguration(testDeviceIds)
    }
}

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdError?)
}

object MobileAds {
    const val ERROR_DOMAIN = "com.google.android.gms.ads"

    @Volatile
    private var requestConfiguration: RequestConfiguration = RequestConfiguration.Builder().build()

    @Volatile
    var isInitialized: Boolean = false
        private set

    @JvmStatic
    fun initialize(context: Context) {
        // Unlike the real MobileAds.initialize, which starts the SDK and its mediation adapters,
        // this stub only sets the flag and starts nothing.
        isInitialized = true
    }

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    @JvmStatic
    fun getRequestConfiguration(): RequestConfiguration = requestConfiguration

    /** There is no inspector to show: the listener is told at once. */
    @JvmStatic
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        listener.onAdInspectorClosed(AdError(0, "Ad inspector is not available.", ERROR_DOMAIN))
    }
}
