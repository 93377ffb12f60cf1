/*
 * Grid item that lists the recent searches held in the view's state. It shows a header with a
 * title and a small delete icon, then a horizontally scrolling row of pill-shaped chips, one per
 * entry in list order. Clicks go through ClearRecentAction and RecordClickAction, which call the
 * view's optional callbacks, so a tap does nothing while those callbacks are unset. The composable
 * only reads state, so clearing or updating the list is left to the callback handlers, and
 * recomposition then redraws the chips.
 */
package pdb.app.search.result

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.wording.R.string

internal @Composable
fun LazyGridItemScope.RecentSearchesItem(
    view: SearchStarterView
) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header with delete button
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 4.dp,
                        end = 4.dp,
                        top = 24.dp
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // The title uses the box's default top-start alignment while the icon aligns
                // itself to the top end, so both share one line without needing a Row.
                Text(
                    text = stringResource(string.recent_searches),
                    style = TextStyle(
                        color = colorResource(id = color.gray_02),
                        lineHeight = 19.6.sp,
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                    )
                )

                // Clickable is applied after size, so the touch area is just the 16dp icon and
                // there is no larger hit target around it.
                Icon(
                    modifier = Modifier
                        .size(16.dp)
                        .clickable(onClick = ClearRecentAction(view))
                        .align(alignment = Alignment.TopEnd),
                    painter = painterResource(id = drawable.ic_delete_bin),
                    contentDescription = "delete",
                    tint = colorResource(id = color.gray_04)
                )
            }

            // Recent search chips
            val scroll = rememberScrollState()
            // The scroll offset is remembered across recompositions. A long list scrolls sideways
            // instead of wrapping onto a new line.
            Row(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .horizontalScroll(scroll),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // An empty list leaves this row blank while the header is still shown. On each
                // chip, background and then clip give the pill shape. Because padding comes after
                // clickable, the padded area is tappable too. Each chip passes its own text to
                // RecordClickAction.
                view.state.recentSearches.forEach { text ->
                    Text(
                        text = text,
                        modifier = Modifier
                            .background(
                                color = colorResource(id = color.bg_03),
                                shape = CircleShape
                            )
                            .clip(CircleShape)
                            .clickable(onClick = RecordClickAction(view, text))
                            .padding(
                                horizontal = 10.dp,
                                vertical = 5.5.dp
                            ),
                        style = TextStyle(
                            color = colorResource(id = color.gray_03),
                            lineHeight = 16.8.sp,
                            fontSize = 12.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.24.sp,
                        )
                    )
                }
            }
        }
    }
