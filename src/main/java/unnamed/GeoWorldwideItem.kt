/*
 * Draws the single worldwide choice of a geo filter as a full-width row whose title comes from a
 * string resource. It reads as selected when filter.selected is null or empty, and clicking it
 * goes through GeoWorldwideOnClick.
 */
package unnamed

import androidx.compose.foundation.clickable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import pdb.app.base.R
import pdb.app.repo.irl.IRLFilter
import pdb.app.repo.irl.Option
import pdb.app.wording.R as WordingR

@Composable
internal fun LazyItemScope.GeoWorldwideItem(
    filter: IRLFilter,
    onSelected: (Option) -> Unit,
) {
    run {
        // Unlike the option rows, background comes before clickable here and rounds all four
        // corners by 8 dp, whatever the row's position.
        SettingActionCell(
            modifier =
                (Modifier
                                .fillMaxWidth()
                                .background(
                                    color = colorResource(R.color.content_bg),
                                    shape = RoundedCornerShape(8.dp),
                                )).clickable(onClick = GeoWorldwideOnClick(onSelected, filter)),
            title = stringResource(WordingR.string.irl_geo_pref_worldwide),
            isSelected = filter.selected.isNullOrEmpty(),
        )
    }
}
