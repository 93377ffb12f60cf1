/*
 * Draws one selectable row for the geo filter's option at index, which must lie within
 * filter.options or the lookup throws. Clicking the row hands that option to onSelected through a
 * GeoOptionOnClick, and the row is marked selected when filter.selected equals the option's id.
 */
package unnamed

import androidx.compose.foundation.clickable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import pdb.app.repo.irl.IRLFilter
import pdb.app.repo.irl.Option

@Composable
internal fun LazyItemScope.GeoOptionItem(
    filter: IRLFilter,
    index: Int,
    onSelected: (Option) -> Unit,
) {
    run {
        val option = filter.options[index]
        SettingActionCell(
            modifier =
                (Modifier.fillMaxWidth()).clickable(onClick = GeoOptionOnClick(onSelected, option)).background(
                        color = colorResource(R.color.content_bg),
                        // Only the outer corners of the first and last option are rounded.
                        shape =
                            when (index) {
                                // The when takes the first matching branch, so with a single
                                // option index 0 also equals size − 1 and only the top corners are
                                // rounded. With three options, indexes 0, 1 and 2 get top, none
                                // and bottom.
                                0 -> RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)

                                filter.options.size - 1 -> RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp)

                                else -> RoundedCornerShape(0.dp)
                            },
                    ),
            title = option.display,
            isSelected = filter.selected == option.id,
        )
    }
}
