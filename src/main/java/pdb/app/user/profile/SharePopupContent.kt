/*
 * Composable body of a share popup: a rounded row that holds a cover image, optional rich text and
 * an uppercase share label. A tap anywhere on the row goes to a SameMbtiToastClickAction built
 * from the fragment. The AnimatedVisibilityScope it is invoked with goes unused.
 */
package pdb.app.user.profile

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import unnamed.onTap

/**
 * cover goes to Coil's AsyncImage as its model without any change, so it may be any model type
 * that AsyncImage accepts, or null.
 */
internal class SharePopupContent(
    private val fragment: ProfileDetailFragment,
    private val cover: Any?,
    private val content: AnnotatedString?,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(p1: AnimatedVisibilityScope) {
        // The modifier order matters. background comes before padding, so the rounded 8dp fill
        // also covers the 16dp inset. onTap also comes before padding, so the padding area
        // responds to taps.
        Row(
            modifier = Modifier
                .background(
                    colorResource(pdb.app.base.R.color.content_bg),
                    RoundedCornerShape(8.dp)
                )
                .onTap(SameMbtiToastClickAction(fragment))
                .padding(16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Cover thumbnail clipped to a 40dp rounded square, with an empty content description.
            AsyncImage(
                cover,
                "",
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(8.dp))
            )
            // A null content shows as empty text. weight 1f gives this text the width left over,
            // which keeps the share label at the row's end. It is centred vertically even though
            // the row aligns children to the top.
            Text(
                text = content ?: AnnotatedString(""),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                style = TextStyle(
                    color = colorResource(pdb.app.base.R.color.gray_02),
                    fontSize = 14.sp,
                    lineHeight = 19.6.sp,
                    letterSpacing = 0.42.sp,
                ),
            )
            // The 19.6sp line height is 1.4 times the 14sp font size, and the 0.42sp letter
            // spacing is 0.03 of it, the same as the text beside it.
            Text(
                text = stringResource(pdb.app.wording.R.string.common_share).uppercase(),
                modifier = Modifier.align(Alignment.CenterVertically),
                style = TextStyle(
                    fontSize = 14.sp,
                    lineHeight = 19.6.sp,
                    fontWeight = FontWeight(600),
                    color = colorResource(pdb.app.base.R.color.pbdgreen_04),
                    letterSpacing = 0.42.sp,
                )
            )
        }
    }
}
