/*
 * Renders an adapter item's name as a bold gray section label inside a lazy grid cell, using fixed
 * padding and a fixed text style.
 */
package pdb.app.search.result

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import unnamed.AdapterItem

@Composable
fun LazyGridItemScope.CategoryNameText(item: AdapterItem) {
    // The padding and style match the hot searches heading, so category titles and that heading
    // line up in the same grid.
    Text(
        text = item.name,
        modifier = Modifier.padding(start = 4.dp, top = 24.dp),
        style = TextStyle(
            color = colorResource(color.gray_02),
            fontSize = 14.sp,
            fontWeight = FontWeight(600),
            letterSpacing = 0.42.sp,
            lineHeight = 19.6.sp,
        )
    )
}
