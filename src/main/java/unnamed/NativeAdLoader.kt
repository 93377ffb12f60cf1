package unnamed

import android.content.Context
import com.applovin.mediation.nativeAds.MaxNativeAdView

/**
 * Loads AppLovin MAX native ads for one slot (post detail, comment detail) into views the
 * subclass builds from its own layout ([createNativeAdView]). [loadAd] only starts a load (for a
 * refresh); [load] waits for the next ad and gives its holder (null when none came).
 */
abstract class NativeAdLoader<T : MaxNativeAdView>(
    context: Context,
    unitId: String = NATIVE_AD_UNIT_ID,
) {
    private val appContext = context.applicationContext ?: context

    private val controller by lazy {
        NativeAdController(appContext, unitId) { createNativeAdView(appContext) }
    }

    /** A fresh ad view for the next ad. */
    abstract fun createNativeAdView(context: Context): T

    /** Starts loading an ad without waiting for it. */
    fun loadAd() {
        controller.takeAd()
    }

    /** Waits for the next ad; null when the load failed. */
    suspend fun load(): NativeAdHolder? = try {
        controller.awaitAd()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Throwable) {
        null
    }

    fun destroy() {
        controller.destroy()
    }

    companion object {
        /** The MAX native ad unit of the detail pages. */
        const val NATIVE_AD_UNIT_ID = "YOUR_DEFAULT_NATIVE_AD_UNIT_ID"
    }
}

/**
 * The comment-detail form of [NativeAdLoader]: the subclass builds the view in [createAdView] and
 * [loadAd] waits for the ad.
 */
abstract class MaxNativeAdLoader(context: Context) {
    private val loader = object : NativeAdLoader<MaxNativeAdView>(context) {
        override fun createNativeAdView(context: Context): MaxNativeAdView = createAdView(context)
    }

    abstract fun createAdView(context: Context): MaxNativeAdView

    /** Waits for the next ad; null when none came. */
    suspend fun loadAd(): NativeAdHolder? = loader.load()

    fun destroy() {
        loader.destroy()
    }
}
