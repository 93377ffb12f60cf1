/*
 * Draws a card for one MostCompatible value as a horizontal row with two columns. The left column
 * stacks the personality's round picture, its name and the text of the compatibility relation's
 * type. The right column takes the remaining width and shows a row of profile covers and a
 * wrapping set of trait labels, each only when its list is not null. The card keeps no state of
 * its own, so it redraws from whatever value the caller passes.
 */
package pdb.app.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import pdb.app.base.R
import pdb.app.onboarding.api.MostCompatible

/**
 * The opt-in is required because FlowRow, used for the traits, is marked with
 * ExperimentalLayoutApi; the caller's modifier is applied only to the outer row.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MostCompatibleCard(modifier: Modifier, compatible: MostCompatible) {
    // Top alignment keeps both columns on the same top edge when wrapped traits make the right
    // column taller than the left one.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // When the personality has no image, the safe call passes a null model, and unlike the
            // profile covers no placeholder is given here.
            AsyncImage(
                compatible.personality.image?.picURL,
                "",
                Modifier
                    .size(60.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )

            // The 60dp minimum width matches the picture, so a short name is centered under it; a
            // longer name widens the whole column.
            Text(
                compatible.personality.name(),
                Modifier
                    .padding(top = 4.dp)
                    .defaultMinSize(minWidth = 60.dp),
                style = TextStyle(
                    color = colorResource(R.color.gray_02),
                    fontSize = 20.sp,
                    fontWeight = FontWeight(600),
                    letterSpacing = 0.6.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp
                )
            )
            // Uses the same minimum width and centering as the name, with smaller and lighter
            // text.
            Text(
                compatible.compatibilityRelation.type,
                Modifier
                    .padding(top = 2.dp)
                    .defaultMinSize(minWidth = 60.dp),
                style = TextStyle(
                    color = colorResource(R.color.gray_04),
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.24.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.8.sp
                )
            )
        }
        // fillMaxWidth takes only what the left column and the 24dp gap leave over.
        Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.Start) {
            // A null list drops the row and its 10dp padding, while an empty list still leaves the
            // padded row with nothing in it.
            compatible.profiles?.let { profiles ->
                Row(
                    Modifier
                        .padding(vertical = 10.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // When coverUrl() returns null, the default drawable is loaded directly as the
                    // model, and the same drawable is the placeholder while a URL loads; five
                    // covers need 5×40 + 4×4 = 216dp, and this row does not wrap.
                    profiles.forEach { profile ->
                        AsyncImage(
                            profile.coverUrl() ?: R.drawable.img_default_profile,
                            "",
                            Modifier
                                .size(40.dp)
                                .clip(RoundedCornerShape(10.dp)),
                            placeholder = painterResource(R.drawable.img_default_profile),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }
            // FlowRow moves labels onto new lines with 8dp gaps both ways, and null traits omit
            // the block.
            compatible.traits?.let { traits ->
                FlowRow(
                    Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each trait is shown after a fixed prefix and a space, so a trait "Calm"
                    // appears as that prefix followed by " Calm".
                    traits.forEach {
                        Text(
                            text = "\uD83C\uDF3F $it",
                            Modifier.padding(vertical = 5.dp),
                            style = TextStyle(
                                color = colorResource(R.color.gray_02),
                                fontSize = 12.sp,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.24.sp,
                                lineHeight = 16.8.sp
                            )
                        )
                    }
                }
            }
        }

    }
}
