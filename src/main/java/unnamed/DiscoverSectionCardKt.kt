/*
 * Renders one discover section as a vertical column: an optional small gray label, a tappable
 * header row, then one ProfileCard per profile in the section. All content comes from the
 * SectionCardData passed in, and the function keeps no state of its own. Tapping the header row
 * logs "discoverSubcatClick" and routes to the section's subcategory. Tapping a profile logs
 * "discoverSubcatProfileClick" and routes to that profile's id. In both cases the event is logged
 * before navigation starts.
 */
package unnamed

import coil.compose.AsyncImage

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.base.router.Router

@Composable
fun SectionCardCell(
    modifier: Modifier = Modifier,
    sectionCard: SectionCardData,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The label Text is emitted only when label() is non-null. With a null label nothing is
        // drawn, so the header row becomes the first child of the column.
        sectionCard.label()?.let {
            Text(
                text = it, modifier = Modifier.padding(horizontal = 16.dp), style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 16.8.sp,
                    fontWeight = FontWeight(400),
                    color = colorResource(id = R.color.gray_03),
                    letterSpacing = 0.24.sp,
                )
            )
        }

        // The whole header row, icon, title and arrow together, is the tap target. The same 16dp
        // horizontal padding is used for the label above and for each ProfileCard below, so the
        // three parts line up.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .onTap {
                    Analytics2.logEvent("discoverSubcatClick")
                    Router.toSubcategory(sectionCard.subcategoryId(), true)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            val iconUrl = sectionCard.icon()
            // The icon is optional. When icon() is null, the title starts at the row's left edge
            // with no 2dp gap before it.
            if (iconUrl != null) {
                AsyncImage(
                    model = iconUrl,
                    contentDescription = "",
                    modifier = Modifier
                        .padding(end = 2.dp)
                        .size(24.dp)
                        .align(Alignment.CenterVertically),
                    colorFilter = ColorFilter.tint(colorResource(R.color.gray_01))
                )
            }

            // weight(1f, false) lets the title take at most the width left over by the icon and
            // arrow without forcing it to fill that space. A short title therefore keeps the arrow
            // right beside it, and a long title shrinks instead of pushing the arrow out of the
            // row.
            Text(
                text = sectionCard.title(), modifier = Modifier
                    .weight(1f, false)
                    .align(Alignment.CenterVertically), style = TextStyle(
                    fontSize = 20.sp,
                    lineHeight = 28.sp,
                    fontWeight = FontWeight(600),
                    color = colorResource(id = R.color.gray_01),
                    letterSpacing = 0.6.sp,
                )
            )

            Image(
                painter = painterResource(id = R.drawable.ic_arrow_24),
                contentDescription = "",
                modifier = Modifier.align(Alignment.CenterVertically),
                colorFilter = ColorFilter.tint(colorResource(R.color.gray_03)),
            )
        }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The context is read once, outside the loop, and then passed to desc() for every
            // profile.
            val context = LocalContext.current
            sectionCard.profiles().forEach {

                // Each field has a fallback. The cover uses the default drawable when coverUrl()
                // is null. The title and description use the translated i18n value when one is
                // present, otherwise title() or desc(context). Inside onClick, `it` is the profile
                // from forEach, because the inner `it` lambdas are scoped to their own let calls.
                ProfileCard(
                    coverModel = it.coverUrl() ?: R.drawable.img_default_profile,
                    title = it.i18nName()?.let { I18nUtil.getTranslation(it) } ?: it.title(),
                    description = it.i18nSubCat()?.let { I18nUtil.getTranslation(it) } ?: it.desc(
                        context
                    ),
                    MBTI = it.mbti(),
                    xwx = it.xwx(),
                    vote = it.voteCount(),
                    analysis = it.topAnalysis()?.content,
                    showDivider = false,
                    horizontalPadding = 16.dp,
                    onClick = {
                        Analytics2.logEvent("discoverSubcatProfileClick")
                        Router.toProfile(it.id())
                    }
                )
            }
        }
    }
}
