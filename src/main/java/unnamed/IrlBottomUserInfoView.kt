/*
 * Builds a bottom overlay of one user's details with Jetpack Compose, reading everything from the
 * user object in state and stacking the parts in a column. The parts are an optional nearby pill,
 * a chemistry badge, a name row, language chips and a final block that is role cards, bio or
 * interests. IRLBottomUserInfo works out the displayed values, including the preview-mode
 * visibility rules and the minutes since the user was last seen. It hands those values to
 * NameLabels, which draws the avatar, name, age, gender icon, region and online pill in one row.
 * Taps on the chemistry badge go to onChemistryClick, and taps on the other tappable parts go to
 * onInfoClick.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Lays out its sections in a Column with 12dp between them, so a hidden section leaves no gap.
 * Both callbacks are nullable and are called with ?.invoke(), so a tap does nothing when the
 * caller passes null. In preview mode, age and region are shown only when their status says shown
 * is true. Outside preview mode they appear whenever they are present.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun IRLBottomUserInfo(
    modifier: Modifier,
    state: UserBottomInfoState,
    onChemistryClick: (() -> Unit)? = null,
    onInfoClick: (() -> Unit)? = null
) {
    // Every section below reads from this one user object, except the languages, which state may
    // override.
    val entity = state.user
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The nearby pill is a near-opaque black capsule holding a white location icon and the
        // nearby label, both centred vertically inside a Top-aligned row.
        if (state.showNearby) {
            Row(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.9f), CircleShape)
                    .padding(horizontal = 9.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    painter = painterResource(id = pdb.app.base.R.drawable.ic_location),
                    contentDescription = "location_nearby",
                    modifier = Modifier.align(alignment = Alignment.CenterVertically),
                    tint = colorResource(id = pdb.app.base.R.color.white)
                )
                Text(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    text = stringResource(id = pdb.app.wording.R.string.nearby),
                    style = TextStyle(
                        color = colorResource(id = pdb.app.base.R.color.white),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.48.sp,
                        lineHeight = 22.4.sp,
                    )
                )
            }
        }
        // The chemistry badge is drawn only when the user has an MBTI value; with no MBTI, neither
        // the region emoji nor the chemistry colours are shown. The colour list keeps whichever of
        // the two circle colours exist, so it can have zero, one or two entries. An empty list
        // becomes null through takeIf, which means IRLChemistry gets null instead of an empty
        // list.
        entity.mbti()?.let {
            val chemistry = entity.compatibilityRelation()
            IRLChemistry(
                modifier = Modifier.onClick { onChemistryClick?.invoke() },
                mbti = it,
                region = entity.region()?.takeIf { !state.previewMode || it.shown }?.getEmoji(),
                chemistryValue = chemistry?.getChemistryValueByShown(),
                colors = listOfNotNull(
                    chemistry?.circleFromColor?.rgba?.let { rgba -> rgbaColor(rgba) },
                    chemistry?.circleToColor?.rgba?.let { rgba -> rgbaColor(rgba) }
                ).takeIf { it.isNotEmpty() }
            )
        }
        // region is passed as null, so NameLabels never draws its region text from this screen. In
        // preview mode, gender is shown only when the icon URL is non-empty. lastSeenMin treats
        // lastSeen() as epoch milliseconds and truncates by integer division. For example, a gap
        // of 659,999 ms gives 659 s and then 10 min, which still counts as online below. A
        // lastSeen value later than now gives a negative number, and that also passes both online
        // checks.
        NameLabels(
            id = entity.id.orEmpty(),
            onInfoClick = onInfoClick,
            coverUrl = entity.coverUrl(),
            name = entity.name().orEmpty(),
            age = entity.ageStatus()?.takeIf { !state.previewMode || it.shown }?.age,
            genderUrl = entity.genderStatus()
                ?.takeIf { !state.previewMode || it.icon?.picURL?.isNotEmpty() == true }
                ?.icon?.picURL,
            region = null,
            showOnline = state.showOnline,
            lastSeenMin = ((System.currentTimeMillis() - entity.lastSeen()) / 1000 / 60).toInt()
        )
        (state.selectedLanguages ?: entity.selectedLanguages())?.takeUnless { it.isNotSet }
            ?.also {
                // Languages set on state take precedence over the user's own, and nothing is drawn
                // when the chosen set reports isNotSet. Speaking chips come first as filled white
                // capsules with dark text. Learning chips follow as white-outlined capsules with
                // white text, so both kinds can share one wrapping row and still look different.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    it.speaking.forEach { language ->
                        Text(
                            modifier = Modifier
                                .background(
                                    color = Color(0xffffffffL),
                                    shape = CircleShape
                                )
                                .padding(horizontal = 10.dp, vertical = 5.dp),
                            text = language.simpleDisplay,
                            style = TextStyle(
                                color = Color(0xE5000000L),
                                fontSize = 12.sp,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.24.sp,
                                lineHeight = 16.8.sp,
                            )
                        )
                    }
                    it.learning.forEach { language ->
                        Text(
                            modifier = Modifier
                                .border(
                                    width = 1.dp,
                                    color = Color(0xffffffffL),
                                    shape = CircleShape
                                )
                                .padding(horizontal = 10.dp, vertical = 5.dp),
                            text = language.simpleDisplay,
                            style = TextStyle(
                                color = Color(0xffffffffL),
                                fontSize = 12.sp,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.24.sp,
                                lineHeight = 16.8.sp,
                            )
                        )
                    }
                }
            }
        // Role cards take precedence; the bio is shown only without them, and interests only without both.
        entity.userSimilarRoleCards()?.cards?.takeIf { it.isNotEmpty() }?.also {
            // The 61dp height cap with clipToBounds fits two rows of 28dp chips plus the 4dp gap
            // (28 + 4 + 28 = 60). Any third row is cut off rather than making the column taller.
            // The also call returns the non-empty list, so the elvis fallbacks below run only when
            // the cards are null or empty.
            FlowRow(
                modifier = Modifier
                    .heightIn(max = 61.dp)
                    .clipToBounds(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                it.forEach {
                    // The label is the emoji joined directly to the translated name. It falls back
                    // to the raw name when i18n is null or getTranslationIfEnabled returns null.
                    val text = "${it.emoji}${it.i18n?.getTranslationIfEnabled() ?: it.name}"
                    Text(
                        modifier = Modifier
                            .height(28.dp)
                            .border(
                                width = 1.dp,
                                color = colorResource(id = pdb.app.base.R.color.solid_whitetrans_50),
                                shape = RoundedCornerShape(50)
                            )
                            .onClick { onInfoClick?.invoke() }
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        text = text,
                        style = TextStyle(
                            color = colorResource(id = pdb.app.base.R.color.solid_white_100_a95),
                            fontSize = 12.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.24.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 16.8.sp,
                        )
                    )
                }
            }
        } ?: entity.bio()?.takeIf { it.isNotEmpty() }?.also {
            // The bio is reached only when there are no role cards. It is limited to two lines and
            // ends with an ellipsis, and an empty bio falls through to interests.
            Text(
                modifier = Modifier.onClick { onInfoClick?.invoke() },
                text = it,
                style = TextStyle(
                    color = Color(0xE5FFFFFFL),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.42.sp,
                    lineHeight = 19.6.sp,
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        } ?: entity.interests()?.let {
            // Interest chips use the same two-row, 61dp clipped cap as the role cards. Unlike the
            // two branches above, a non-null but empty interests list still reaches this FlowRow,
            // which then holds no chips.
            FlowRow(
                modifier = Modifier
                    .heightIn(max = 61.dp)
                    .clipToBounds(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                it.forEach {
                    Row(
                        modifier = Modifier
                            .height(28.dp)
                            .border(
                                width = 1.dp,
                                color = colorResource(id = pdb.app.base.R.color.solid_whitetrans_50),
                                shape = RoundedCornerShape(50)
                            )
                            .onClick { onInfoClick?.invoke() }
                            .padding(horizontal = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The category icon is loaded only when its URL is non-null, and it is
                        // tinted to the same near-white as the label, so the source image's own
                        // colours are ignored.
                        it.category?.catIcon?.picURL?.also {
                            AsyncImage(
                                model = it,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(16.dp)
                                    .align(Alignment.CenterVertically),
                                colorFilter = ColorFilter.tint(colorResource(id = pdb.app.base.R.color.solid_white_100_a95))
                            )
                        }
                        // Uses the translated tag when translation gives a value, and the raw tag
                        // otherwise.
                        val text =
                            it.tagI18n?.getTranslationIfEnabled() ?: it.tag
                        Text(
                            modifier = Modifier.align(Alignment.CenterVertically),
                            text = text,
                            style = TextStyle(
                                color = colorResource(id = pdb.app.base.R.color.solid_white_100_a95),
                                fontSize = 12.sp,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.24.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 16.8.sp,
                            )
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws the identity row left to right: avatar, name, then the optional age, gender icon, region
 * text and online pill. The avatar and name always appear, and each optional item is skipped when
 * its argument is null or its condition fails. Every item except the plain online label forwards
 * taps to onInfoClick. The pill's container forwards taps too, so tapping anywhere on the pill
 * calls the callback. The id parameter is not read in this body.
 */
@Composable
fun NameLabels(
    id: String,
    onInfoClick: (() -> Unit)?,
    coverUrl: String?,
    name: String,
    age: Int?,
    genderUrl: String?,
    region: String?,
    showOnline: Boolean,
    lastSeenMin: Int
) {
    // Both the avatar and the gender icon use this solid colour while their images load.
    val placeHolder = colorResource(id = pdb.app.base.R.color.common_placeholder_color)
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The avatar is cropped into a 24dp circle, so non-square covers fill it without
        // distortion.
        AsyncImage(
            modifier = Modifier
                .size(24.dp)
                .align(alignment = Alignment.CenterVertically)
                .clip(CircleShape)
                .onClick { onInfoClick?.invoke() },
            contentDescription = "userCover",
            model = coverUrl,
            placeholder = ColorPainter(color = placeHolder),
            contentScale = ContentScale.Crop
        )
        // requiredSizeIn caps the name at 160dp, and maxLines 1 with ellipsis truncates long
        // names, so the age, icon and pill that follow stay in the row.
        Text(
            modifier = Modifier
                .align(alignment = Alignment.CenterVertically)
                .requiredSizeIn(maxWidth = 160.dp)
                .onClick { onInfoClick?.invoke() },
            text = name,
            style = TextStyle(
                color = Color(0xF2FFFFFFL),
                fontSize = 16.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.48.sp,
                lineHeight = 22.4.sp,
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Age 0 still renders, because only null hides it.
        if (age != null) {
            Text(
                modifier = Modifier
                    .align(alignment = Alignment.CenterVertically)
                    .onClick { onInfoClick?.invoke() },
                text = age.toString(),
                style = TextStyle(
                    color = Color(0xF2FFFFFFL),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.48.sp,
                    lineHeight = 22.4.sp,
                )
            )
        }
        // The gender icon is scaled with Fit inside a 16dp circle instead of being cropped like
        // the avatar.
        if (genderUrl != null) {
            AsyncImage(
                modifier = Modifier
                    .size(16.dp)
                    .align(alignment = Alignment.CenterVertically)
                    .clip(CircleShape)
                    .onClick { onInfoClick?.invoke() },
                contentDescription = "gender",
                model = genderUrl,
                placeholder = ColorPainter(color = placeHolder),
                contentScale = ContentScale.Fit,
            )

        }
        // The region text is black, unlike the near-white name and age.
        if (region != null) {
            Text(
                modifier = Modifier
                    .align(alignment = Alignment.CenterVertically)
                    .onClick { onInfoClick?.invoke() },
                text = region,
                style = TextStyle(
                    color = Color(0xff000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.64.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.8.sp,
                )
            )
        }
        // The pill appears only when showOnline is true and the user was seen less than 30 minutes
        // ago. For example, 29 shows the pill and 30 hides it.
        if (showOnline && lastSeenMin < 30) {
            // The same green fills the 8dp dot, tints the pill background at 10% alpha and colours
            // the label.
            val color = colorResource(id = pdb.app.base.R.color.viva_bright_green)
            Row(
                modifier = Modifier
                    .background(
                        color = color.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(50)
                    )
                    .onClick { onInfoClick?.invoke() }
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(shape = CircleShape)
                        .background(color = color)
                        .align(alignment = Alignment.CenterVertically)
                )
                // At 10 minutes or fewer the label is plain online. From 11 to 29 minutes,
                // x_min_short is first formatted with the minute count, for example "25". That
                // result then fills the online_x_ago template, giving a label such as "online 25
                // min ago" depending on the resources.
                val text = if (lastSeenMin <= 10) {
                    stringResource(id = pdb.app.wording.R.string.online)
                } else {
                    stringResource(
                        id = pdb.app.wording.R.string.online_x_ago,
                        LocalContext.current.getString(pdb.app.wording.R.string.x_min_short, lastSeenMin.toString())
                    )
                }
                Text(
                    text = text,
                    style = TextStyle(
                        color = color,
                        fontSize = 10.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.3.sp,
                        lineHeight = 14.sp,
                    )
                )
            }
        }
    }
}
