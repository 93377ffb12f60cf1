/*
 * Bundles the filter list with two flags that control popups.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class IRLFiltersData(
    val results: List<IRLFilter>,
    val showGenderPopup: Boolean,
    val showLGBTQPopup: Boolean
)
