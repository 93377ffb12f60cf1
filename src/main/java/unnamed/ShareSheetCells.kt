/*
 * Renders small cells made of an icon slot stacked over a one-line label. ItemCell owns the column
 * layout, UserCell fills the icon slot with a circular remote image, and the two delegate
 * functions forward their arguments to those unchanged.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R

@Composable
fun ItemCell(
    modifier: Modifier,
    iconContent:@Composable ColumnScope.() -> Unit,
    text: String
){
    // Children are aligned to Start, so each one has to center itself: the label does it through
    // align(CenterHorizontally), and iconContent must do the same, as UserCell's image does, or it
    // sits at the left edge.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        iconContent()
        // The label is 60dp wide with 4dp padding on each side, leaving 52dp for text, and a
        // longer name is cut to one line ending in an ellipsis.
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .width(60.dp)
                .padding(horizontal = 4.dp, vertical = 0.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(
                color = colorResource(R.color.gray_02),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp,
                textAlign = TextAlign.Center
            )
        )
    }
}


@Composable
fun UserCell(
    modifier: Modifier,
    coverModel: Any,
    name: String
){
    // coverModel goes straight to Coil's AsyncImage, so any model Coil accepts will load. Crop
    // fills the 48dp circle without letterboxing.
    ItemCell(modifier = modifier, iconContent = {
        AsyncImage(
            model = coverModel, contentDescription = "", modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .align(Alignment.CenterHorizontally), contentScale = ContentScale.Crop)
    }, text = name)
}


@Composable
fun ItemCellDelegate(
    modifier: Modifier,
    iconContent:@Composable ColumnScope.() -> Unit,
    text: String
){
    // Arguments are passed by position, so they must stay in ItemCell's parameter order.
    ItemCell(modifier, iconContent, text)
}


@Composable
fun UserCellDelegate(
    modifier: Modifier,
    coverModel: Any,
    name: String
){
    // Arguments are passed by position in UserCell's order; swapping coverModel and name would
    // still compile, because coverModel is Any.
    UserCell(modifier, coverModel, name)
}
