package unnamed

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

/** The row of the relation filter's option at [index]. */
@Composable
internal fun LazyItemScope.RelationOptionItem(
    filter: IRLFilter,
    index: Int,
    onSelected: (Option) -> Unit,
) {
    run {
        // The index from the lazy list must be within filter.options. An out-of-range index
        // throws.
        val option = filter.options[index]
        // The row is highlighted when filter.selected matches option.id.
        SettingActionCell(
            modifier =
                ClickableModifier
                    .clickable(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = RelationOptionOnClick(onSelected, option),
                    ).background(
                        color = colorResource(R.color.content_bg),
                        // Only the outer corners of the first and last option are rounded.
                        shape =
                            when (index) {
                                // Checked before the last-row branch. When there is one option,
                                // only its top corners are rounded.
                                0 -> RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)

                                // The final row rounds its bottom corners. With 4 options that is
                                // index 3, and indices 1 and 2 stay square.
                                filter.options.size - 1 -> RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp)

                                else -> RoundedCornerShape(0.dp)
                            },
                    ),
            title = option.display,
            isSelected = filter.selected == option.id,
        )
    }
}
