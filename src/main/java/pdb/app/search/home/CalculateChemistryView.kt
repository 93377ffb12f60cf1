/*
 * Bridges the CalculateChemistry composable into a View hierarchy: Content redraws from the latest
 * ProfileSelectState in stateLiveData, and its select action calls the host's
 * onRequestSelectProfile.
 */
package pdb.app.search.home

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.AbstractComposeView
import androidx.lifecycle.MutableLiveData
import pdb.app.wording.R
import unnamed.CalculateChemistry
import unnamed.ProfileSelectState

class CalculateChemistryView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : AbstractComposeView(context, attributeSet, style) {

    /**
     * When this is null, taps do nothing; the click lambda reads it at click time, so it can be
     * assigned after composition.
     */
    var onRequestSelectProfile: (() -> Unit)? = null

    var stateLiveData: MutableLiveData<ProfileSelectState>

    init {
        val text = context.getString(R.string.chemistry_select_profile)
        val initialState = ProfileSelectState(text = text)
        // Seeded with the localized prompt so the first composition already has state.
        stateLiveData = MutableLiveData(initialState)
    }

    @Composable
    override fun Content() {
        val state by stateLiveData.observeAsState()
        CalculateChemistry(
            title = state?.title ?: "",
            coverUrl = state?.third,
            selectText = state?.text,
            onRequestSelectProfile = {
                onRequestSelectProfile?.invoke()
            }
        )
    }
}
