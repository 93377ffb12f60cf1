/*
 * Draws one row of the paged list of awards the user sent. Each row shows the award's animation or
 * preview image, a single-line summary naming the award and its receiver, the formatted creation
 * date and a trailing arrow. Tapping the row navigates through Router, either by the award's jump
 * link or by the type of the awarded resource.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.base.router.Router
import pdb.app.repo.award.SentAward
import pdb.app.wording.R

@Composable
fun LazyItemScope.AwardSentItem(sentAwards: LazyPagingItems<SentAward>, index: Int) {
    // The non-null assertion throws if the paging item at this index is null, so the caller must
    // only pass indexes of items that are already loaded.
    val award = sentAwards[index]!!

    Row(
        modifier = Modifier
            .clickable(
            ) {
                // Prefer the jump link; otherwise open the awarded resource by its type
                award.jumpLink.takeIf {
                    // A null or empty link counts as absent, so the fallback by resource type runs
                    // instead.
                    !it.isNullOrEmpty()
                }.let {
                    it?.let {
                        Router.tryRoute(it)
                    } ?: runCatching {
                        // Only the post, analysis and user type strings navigate. Post and
                        // analysis also pass parentID, while user passes only the id. Any other
                        // type matches no branch, and the tap does nothing.
                        when (award.resource.type) {
                            GroupType.POST.text -> {
                                Router.toPost(award.resource.id, award.resource.parentID)
                            }

                            GroupType.ANALYSIS.text -> {
                                Router.toAnalysis(award.resource.id, award.resource.parentID)
                            }

                            GroupType.USER.text -> {
                                Router.toUser(award.resource.id)
                            }
                        }
                    }
                }
            }
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // lottieUrl becomes null unless the lottie value is non-empty, and previewUrl becomes an
        // empty string when preview is null.
        LottieElseImage(
            lottieUrl = award.award.lottie.takeIf { !it.isNullOrEmpty() },
            previewUrl = award.award.preview ?: "",
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .size(48.dp),
        )

        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .weight(1f)
                .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val text = buildAnnotatedString {
                append(award.award.name)
                // At this point length covers only the award name appended so far, so only the
                // name is drawn semibold.
                addStyle(
                    SpanStyle(fontWeight = FontWeight.SemiBold),
                    0,
                    this.length
                )
                append(" ")
                append(stringResource(R.string.sent_to_x, award.receiver.name()))
            }

            Text(
                text = text,
                color = colorResource(color.gray_02),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = (0.42).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            val formatted = DateFormatter.format(award.createDate)
            Text(
                text = formatted,
                modifier = Modifier.padding(top = 4.dp),
                color = colorResource(color.gray_04),
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = (0.24).sp,
            )
        }

        // Trailing arrow, centered vertically, with a fixed accessibility description.
        Icon(
            imageVector = ImageVector.vectorResource(drawable.ic_arrow_24),
            contentDescription = "Award Sent",
            modifier = Modifier
                .align(Alignment.CenterVertically),
            tint = colorResource(color.gray_04),
        )
    }
}
