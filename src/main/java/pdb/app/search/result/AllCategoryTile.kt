/*
 * Draws a rounded, bordered square tile showing the fixed text "30+" above the lowercased
 * common_Categories string, and runs AllCategoryClickAction when tapped. The click handler is a
 * singleton object, so the same callback instance is passed on every recomposition.
 */
package pdb.app.search.result

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

import pdb.app.base.R
import pdb.app.wording.R as WordingR

@Composable
fun LazyGridItemScope.AllCategoryTile(
    itemWidth: Float
) {
        // itemWidth is a plain Float read as dp, so 104f gives a 104.dp by 104.dp tile. Background
        // and border share one 8.dp rounded shape, so the 1.dp outline follows the filled corners.
        Box(modifier = Modifier
            .size(itemWidth.dp)
            .background(colorResource(R.color.bg_03), RoundedCornerShape(8.dp))
            .border(1.dp, colorResource(R.color.gray_04), RoundedCornerShape(8.dp))
            .clickable(onClick = AllCategoryClickAction)) {
            // The column is centred in the box and places children at its start by default. The
            // 8.dp padding keeps text off the border.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // This text is a literal, not computed from data. It is the only child that
                // overrides the column's Start alignment.
                Text(
                    text = "30+",
                    style = TextStyle(
                        color = colorResource(R.color.gray_03),
                        fontSize = 20.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.6.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 28.sp
                    ),
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                // Lowercasing follows the device's default locale rules. TextAlign.Center here
                // only centres wrapped lines within this text's own width.
                Text(
                    text = stringResource(WordingR.string.common_Categories)
                        .lowercase(Locale.getDefault()),
                    style = TextStyle(
                        color = colorResource(R.color.gray_03),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 19.6.sp
                    )
                )
            }
        }
    }
