/*
 * Shows AllPersonalityTypes from the view state's types and myMBTI. Taps are routed back to the
 * view through PersonalitySelectHandler.
 */
package pdb.app.search.result

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import pdb.app.personality.AllPersonalityTypes

@Composable
fun LazyGridItemScope.PersonalityFilterSection(
    view: SearchStarterView
) {
        AllPersonalityTypes(
            types = view.state.types,
            myMBTI = view.state.myMBTI,
            onClick = PersonalitySelectHandler(view)
        )
    }
