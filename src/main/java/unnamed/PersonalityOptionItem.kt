/*
 * Draws one selectable row for the personality filter's option at index, and an index outside
 * filter.options makes the list lookup throw. A click passes the option through
 * PersonalityOptionOnClick to onSelected, and the row shows as selected when filter.selected
 * matches option.id.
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
internal fun LazyItemScope.PersonalityOptionItem(
    filter: IRLFilter,
    index: Int,
    onSelected: (Option) -> Unit,
) {
    run {
        val option = filter.options[index]
        SettingActionCell(
            modifier =
                (Modifier.fillMaxWidth()).clickable(onClick = PersonalityOptionOnClick(onSelected, option)).background(
                        color = colorResource(R.color.content_bg),
                        // Only the outer corners of the first and last option are rounded.
                        shape =
                            when (index) {
                                // The branches are tried in order, so a one-option list hits the
                                // index-0 case and rounds only its top. With four options, index 3
                                // gets the bottom corners while indexes 1 and 2 stay square.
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
