/*
 * Draws one category tile in five layers, each painted over the one before it: a cropped cover
 * image, a gradient overlay, a white-tinted icon in the top-end corner and the name at the bottom
 * start. The whole square is clipped to 8.dp rounded corners. Tapping it runs CategoryClickAction,
 * built from the view and the item.
 */
package pdb.app.search.result

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pdb.app.base.R
import pdb.app.repo.category.RecommendCategory

import unnamed.AdapterItem
import coil.compose.AsyncImage
import unnamed.getTranslation
import unnamed.isLocalI18nEnabled

@Composable
fun LazyGridItemScope.CategoryTileContent(
    itemWidth: Float,
    view: SearchStarterView,
    item: AdapterItem
) {
        // The clip comes before clickable, so the click ripple also stays inside the rounded
        // corners.
        Box(modifier = Modifier
            .size(itemWidth.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = CategoryClickAction(view, item))) {
            // The item must be a RecommendCategory, or the cast throws. Afterwards item is
            // smart-cast for the rest of the body, which is why catIcon and i18n resolve below. A
            // bg_03 fill shows while the cover loads.
            AsyncImage(
                (item as RecommendCategory).image?.picURL,
                item.name,
                modifier = Modifier.fillMaxSize(),
                placeholder = ColorPainter(colorResource(R.color.bg_03)),
                contentScale = ContentScale.Crop,
            )
            // This spacer is tile-sized and runs from backtrans_10 at the top to blacktrans_50 at
            // the bottom. It sits between the cover and the icon and text.
            Spacer(modifier = Modifier
                .size(itemWidth.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colorResource(R.color.backtrans_10),
                            colorResource(R.color.blacktrans_50)
                        )
                    )
                )
            )
            // Inside scales the icon down to fit 16.dp but never up. The tint paints every opaque
            // pixel white.
            AsyncImage(
                model = item.catIcon?.picURL,
                contentDescription = item.name,
                contentScale = ContentScale.Inside,
                colorFilter = ColorFilter.tint(color = Color.White),
                modifier = Modifier
                    .padding(4.dp)
                    .size(16.dp)
                    .align(Alignment.TopEnd)
            )
            // At most two lines, cut off with an ellipsis, inset 8.dp from the bottom-start
            // corner.
            Text(
                // Localized name when one exists and local i18n is enabled, else the plain name
                text = item.i18n?.let {
                    // The flag is checked only after a translation exists. A null i18n, a null
                    // translation, or a translation with the flag off all give item.name.
                    it.getTranslation()?.takeIf { isLocalI18nEnabled() } ?: item.name
                } ?: item.name,
                style = TextStyle(
                    color = colorResource(R.color.white),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(600),
                    letterSpacing = 0.42.sp,
                    lineHeight = 19.6.sp
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(8.dp)
            )
        }
    }
