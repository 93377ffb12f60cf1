/*
 * Hosts a Compose PremiumBanner inside a classic Android view: callers post a PremiumBannerState
 * into the LiveData returned by getState, and Content reads it again on each change, drawing
 * nothing while it is null.
 */
package pdb.app.fundation.premium.banner

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.AbstractComposeView
import androidx.lifecycle.MutableLiveData
import unnamed.PremiumBanner
import unnamed.PremiumBannerState

class PremiumBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    private val stateData = MutableLiveData<PremiumBannerState?>(null)

    @Composable
    override fun Content() {
        // observeAsState subscribes for as long as Content stays composed, so setting a new value
        // recomposes the banner.
        val state = stateData.observeAsState().value
        if (state != null) {
            PremiumBanner(
                premiumBannerData = state.premiumBannerData,
                type = state.type,
                marginTop = state.marginTop
            )
        }
    }

    fun getState(): MutableLiveData<PremiumBannerState?> {
        return stateData
    }
}
