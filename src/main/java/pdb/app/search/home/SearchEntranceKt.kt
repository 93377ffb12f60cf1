/*
 * Draws one search entry as a horizontal Compose row. The row holds an optional 32dp remote icon,
 * then a column with a title line above a description. The title line pairs a single-line
 * scrolling title with an optional count badge, which appears only when the formatted count is
 * non-empty. Colors come from the base app's color resources, except the badge text, which uses a
 * fixed near-white color.
 */
package pdb.app.search.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.repo.typology.SearchEntrance
import coil.compose.AsyncImage
import unnamed.b2s

/**
 * The opt-in is required because basicMarquee is an experimental foundation API. The modifier
 * passed in applies only to the outer row, so callers control its size and padding.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun renderSearchEntrance(
        modifier: Modifier,
        searchItem: SearchEntrance,
) {
    Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
            modifier = modifier,
    ) {
        // The icon slot is skipped when either icon or picURL is null. The text column then starts
        // at the row's left edge, because spacedBy adds no 12dp gap before a missing child.
        searchItem.icon?.picURL?.let {
            AsyncImage(
                    model = it,
                    contentDescription = "",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                            .size(32.dp)
                            .align(Alignment.CenterVertically),
            )
        }

        Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.align(Alignment.CenterVertically)) {
            Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top) {

                // weight(1f, false) lets the title take at most the space left beside the badge,
                // without forcing it to fill that space. basicMarquee scrolls a title that still
                // does not fit its single line instead of cutting it off.
                Text(
                        text = searchItem.text,
                        maxLines = 1,
                        style = TextStyle(
                                color = colorResource(R.color.gray_01),
                                fontSize = 14.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.42.sp,
                                lineHeight = 19.6.sp,
                        ),
                        modifier = Modifier
                                .basicMarquee()
                                .align(Alignment.CenterVertically)
                                .weight(1f, false),
                )
                // A null count and an empty string from b2s both end up as null, so no empty badge
                // bubble is drawn.
                val countStr = searchItem.count
                        ?.b2s(abbr = true)
                        ?.takeIf { it.isNotEmpty() }

                countStr?.let {
                    // The 18dp minimum size with a circle background keeps a short count round.
                    // Longer strings widen it into a stadium shape with 3dp side padding.
                    Text(
                            text = it,
                            style = TextStyle(
                                    color = Color(0xF2FFFFFF),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight(400),
                                    letterSpacing = 0.3.sp,
                                    lineHeight = 14.sp,
                                    textAlign = TextAlign.Center,
                            ),
                            modifier = Modifier
                                    .align(Alignment.Top)
                                    .defaultMinSize(18.dp, 18.dp)
                                    .background(colorResource(R.color.gray_05), CircleShape)
                                    .padding(horizontal = 3.dp, vertical = 2.dp),
                    )
                }
            }
            // The description has no line limit, so it wraps and makes the column taller.
            Text(text = searchItem.desc,
                    style = TextStyle(color = colorResource(R.color.gray_03),
                            fontSize = 10.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.3.sp,
                            lineHeight = 14.sp,
                    ),
            )
        }
    }
}
