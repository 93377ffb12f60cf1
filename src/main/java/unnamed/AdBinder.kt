package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Hands native ads loaded for placement to the list cells that wait for one.
 */
class AdBinder(private val placement: String) {

    /**
     * While lifecycle is started, each ad published for the placement is offered to onAd, which
     * returns true when it took the ad.
     */
    fun observe(lifecycle: Lifecycle, onAd: (NativeAdHolder) -> Boolean) {
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ads(placement).collect { onAd(it) }
            }
        }
    }

    companion object {
        private val flows = ConcurrentHashMap<String, MutableSharedFlow<NativeAdHolder>>()

        private fun ads(placement: String): MutableSharedFlow<NativeAdHolder> =
            flows.getOrPut(placement) { MutableSharedFlow(extraBufferCapacity = 1) }

        /** Offers a loaded ad to the cells of placement; false when none listens. */
        fun publish(placement: String, ad: NativeAdHolder): Boolean =
            ads(placement).let { it.subscriptionCount.value > 0 && it.tryEmit(ad) }
    }
}
