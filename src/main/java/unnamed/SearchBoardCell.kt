/*
 * Draws one board row of search results, with a 34dp rounded cover at the start and a text column
 * holding the title and, when given, member info and a one-line description. An optional arrow
 * sits at the end. The whole row calls onClick when tapped, and every colour comes from app colour
 * resources.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R

@Composable
fun SearchBoardCell(
  cover: String,
  title: String,
  memberInfo: String?,
  desc: String?,
  showArrow: Boolean,
  onClick: () -> Unit) {

  // Padding comes before onTap, so the 12dp margin lies outside the clickable area.
  Row(modifier = Modifier
    .padding(12.dp)
    .onTap { onClick() },
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.Top
  )  {

    // When the cover fails to load, the placeholder colour fills the clipped square instead, and
    // Crop fills the square without distorting the image.
    AsyncImage(
      model = cover,
      contentDescription = "board cover",
      modifier = Modifier
        .size(34.dp)
        .clip(RoundedCornerShape(4.dp)),
      error = ColorPainter(colorResource(id = R.color.common_placeholder_color)),
      contentScale = ContentScale.Crop,
    )

    // weight(1f) gives the text column all the width left after the cover and the arrow, so the
    // arrow stays at the end however long the title is.
    Column(modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.spacedBy(4.dp),
      horizontalAlignment = Alignment.Start
    ){
      Text(
        text = title,
        style = TextStyle(
          color = colorResource(id = R.color.gray_02),
          fontSize = 15.sp,
          fontWeight = FontWeight(500),
          letterSpacing = 0.6.sp,
          lineHeight = 19.5.sp,
        )
      )
      // A null memberInfo or desc adds no Text, so the 4dp spacing leaves no gap for the missing
      // line.
      memberInfo?.let {
        Text(
          text = memberInfo,
          style = TextStyle(
            color = colorResource(id = R.color.gray_03),
            fontSize = 12.sp,
            fontWeight = FontWeight(400),
            letterSpacing = 0.48.sp,
            lineHeight = 15.6.sp,
          )
        )
      }
      desc?.let{
        // Only the description is cut to one line with an ellipsis; the title and member info wrap
        // freely.
        Text(
          text = desc,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = TextStyle(
            color = colorResource(id = R.color.gray_04),
            fontSize = 12.sp,
            fontWeight = FontWeight(400),
            letterSpacing = 0.48.sp,
            lineHeight = 15.6.sp,
          )
        )
      }
    }

    // The arrow centres itself vertically, while the row's other children keep top alignment.
    if (showArrow)
    Icon(painter = painterResource(id = R.drawable.ic_arrow_24), modifier = Modifier.align(
      Alignment.CenterVertically
    ), contentDescription = "arrow",
    tint = colorResource(id = R.color.gray_04)
    )
  }
}
