/*
 * Draws the pill-shaped discover search bar: a tinted search icon next to a one-line hint. Tapping
 * anywhere on the row opens search through HomeDiscoverSearchAction. The hint is formatted from
 * the UI state's mbti value, so the text follows that state.
 */
package pdb.app.search.discover

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.DiscoverUIState
import unnamed.onTap

class HomeDiscoverSearchBar(
    private val fragment: HomeDiscoverFragment,
    private val uiState: DiscoverUIState,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Modifier order sets the layout. The start, end and top padding is the outer margin, and
        // the translucent circular background fills what lies inside it. The 12dp padding then
        // insets the icon and text from the pill's edge. Both children override the row's Top
        // alignment with CenterVertically.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(CenterVertically)
                .padding(start = 16.dp, end = 16.dp, top = 24.dp)
                .background(
                    color = colorResource(R.color.bg_04).copy(alpha = .8f),
                    shape = CircleShape
                )
                .padding(12.dp)
                .onTap(HomeDiscoverSearchAction(fragment)),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The icon is a fixed 24dp square, stretched with FillBounds and tinted gray_02 to
            // match the hint text colour.
            Image(
                painter = painterResource(R.drawable.ic_drawable_search),
                contentDescription = "",
                modifier = Modifier
                    .size(24.dp)
                    .align(CenterVertically),
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(colorResource(R.color.gray_02))
            )
            // When mbti is null, the hint is formatted with the literal "MBTI" instead. A single
            // line with ellipsis truncates a long hint rather than making the bar taller.
            Text(
                text = stringResource(WordingR.string.home_search_hint_v3, uiState.mbti ?: "MBTI"),
                modifier = Modifier.align(CenterVertically),
                style = TextStyle(
                    color = colorResource(R.color.gray_02),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.48.sp,
                    lineHeight = 22.4.sp
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
