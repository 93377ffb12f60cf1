/*
 * Draws one discover section card in a lazy list, taking the card at the given position and
 * wrapping it in outer spacing, a rounded background, a matching clip and inner vertical padding.
 */
package pdb.app.search.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import unnamed.SectionCardCell
import unnamed.SectionCardData

@Composable
fun LazyItemScope.DiscoverItemContent(items: List<SectionCardData>, index: Int) {
  // items::get throws on an out-of-range index, so callers must pass a position below the list
  // size.
  index.let(items::get).let { itemData ->
    SectionCardCell(
        Modifier.padding(start = 16.dp, top = 32.dp, end = 16.dp)
            .background(colorResource(R.color.content_bg), RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp)).padding(top = 16.dp, bottom = 16.dp), itemData
    )
  }
}
