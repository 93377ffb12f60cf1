/*
 * Draws the header row of a geo filter section inside a lazy list: the filter's title text
 * followed by a premium badge, 4 dp apart.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.repo.irl.IRLFilter

@Composable
internal fun LazyItemScope.GeoFilterTitle(
    filter: IRLFilter,
) {
    run {
        // The Row aligns its children to the top, but the badge overrides that with its own
        // CenterVertically align, so it sits centred against the title's 19.6 sp line box.
        Row(
            modifier =
                Modifier.padding(
                    start = 12.dp,
                    top = 32.dp,
                    end = 12.dp,
                    bottom = 8.dp,
                ),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The text metrics are scaled from the 14 sp size: 19.6 sp line height is 14 × 1.4,
            // and 0.42 sp letter spacing is 14 × 0.03.
            Text(
                text = filter.title,
                style =
                    TextStyle(
                        color = colorResource(R.color.gray_04),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp,
                    ),
            )
            PremiumBadge(
                modifier = Modifier.align(Alignment.CenterVertically),
            )
        }
    }
}
