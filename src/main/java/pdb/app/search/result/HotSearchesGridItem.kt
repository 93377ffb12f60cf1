/*
 * Draws the hot searches section as one lazy grid cell: a heading followed by the view's hot
 * search terms as pill-shaped chips. Terms are read from view.state on each composition and split
 * into rows. Each row scrolls sideways with its own remembered scroll state. Tapping a chip hands
 * its text back through the view's onRecordClick callback, so the caller decides what a tap does.
 */
package pdb.app.search.result

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.wording.R.string

@Composable
fun LazyGridItemScope.HotSearchesGridItem(view: SearchStarterView) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Heading padding and text style match CategoryNameText, so this title lines up with the
        // category titles in the same grid.
        Text(
            text = stringResource(string.hot_searches),
            modifier = Modifier.padding(start = 4.dp, top = 24.dp, end = 4.dp),
            style = TextStyle(
                color = colorResource(color.gray_02),
                fontSize = 14.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.42.sp,
                lineHeight = 19.6.sp,
            )
        )

        // Hot searches are laid out in horizontally scrollable rows of five
        view.state.hotSearches.chunked(5).forEach { list ->
            Row(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chunk holds at most five terms: 12 hot searches give rows of 5, 5 and 2. An
                // empty list produces no rows, so only the heading is drawn.
                list.forEach { item ->
                    Text(
                        text = item,
                        modifier = Modifier
                            .background(
                                color = colorResource(color.bg_03),
                                shape = CircleShape,
                            )
                            .clip(CircleShape)
                            .clickable {
                                // The tap registers anywhere in the chip, padding included,
                                // because clickable comes before padding in the modifier chain.
                                // Clip before clickable keeps the ripple circular. With no
                                // callback set, the tap does nothing.
                                view.onRecordClick?.invoke(item)
                            }
                            .padding(horizontal = 10.dp, vertical = 5.5.dp),
                        style = TextStyle(
                            color = colorResource(color.gray_03),
                            fontSize = 12.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.24.sp,
                            lineHeight = 16.8.sp,
                        )
                    )
                }
            }
        }
    }
}
