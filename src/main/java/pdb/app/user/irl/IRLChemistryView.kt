/*
 * Wraps the IRLChemistry composable in a view whose state lives in a Compose mutableStateOf, so
 * assigning state recomposes the content.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import pdb.app.compose.WrapperComposeView
import unnamed.IRLChemistry
import unnamed.IRLChemistryState

class IRLChemistryView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {

    private val stateHolder = mutableStateOf(IRLChemistryState(null, null))

    var state:IRLChemistryState
        get() = stateHolder.value
        set(value) {
            stateHolder.value = value
        }

    @Composable
    override fun Content() {
        // Nothing is drawn while mbti is null or empty, which includes the initial
        // IRLChemistryState(null, null); region and chemistryValue are passed through as given.
        if (state.mbti.isNullOrEmpty()) return
        IRLChemistry(
            mbti = state.mbti,
            region = state.region,
            chemistryValue = state.chemistryValue,
        )
    }
}
