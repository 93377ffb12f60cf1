/*
 * Draws a 250dp-wide rounded card on 60% black that compares two people from one
 * ChemistryRelation. ChemistryIGSticker puts a CoverInfo on each side of the chemistry percentage,
 * then one FunctionRow per FunctionRowItem, then three ValueItem columns and a logo footer.
 * FunctionRow takes its arrow as a RowScope slot, so the caller builds and remembers a two-part
 * vector. Each half of that vector takes its gradient from a function index and its alpha from the
 * item, and the whole arrow is rotated by direction. Apart from the remembered arrow, nothing
 * keeps state, and every image goes through Coil AsyncImage with a builder object that turns
 * crossfade off.
 */
package unnamed

import coil.compose.AsyncImage

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pdb.app.base.R
import pdb.app.repo.chemistry.ChemistryRelation
import pdb.app.repo.chemistry.Function
import pdb.app.wording.R as WordingR

/**
 * The order of children inside the Column sets the vertical stacking. It runs: header row, a 12dp
 * gap, the function rows, the three value columns with 32dp above and below, then the footer. The
 * width is fixed at 250dp and nothing scrolls, so all content has to fit that width.
 */
@Composable
fun ChemistryIGSticker(
    info: ChemistryRelation,
    functionRows: List<FunctionRowItem>
) {
    Column(
        modifier = Modifier
            .width(250.dp)
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(16.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Bottom padding is 0 because the 12dp Spacer after this row supplies the gap below the
        // header.
        Row(
            modifier = Modifier.padding(
                start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // from is drawn on the left and target on the right. Each function row keeps the same
            // order, with from's function and emoji first.
            CoverInfo(
                imageModel = (info.from.info.image.picURL),
                mbti = info.from.mbti,
                name = info.from.info.name
            )
            // weight(1f) gives this column all the width the two CoverInfo columns leave over, so
            // the percentage and its label sit centered between the avatars.
            Column(
                modifier = Modifier.weight(1f).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // chemistryValue is interpolated as-is with a percent sign, so a value of 87 shows
                // as 87%. No rounding or range check happens here.
                Text(
                    "${info.chemistryValue}%",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    style = TextStyle(
                        color = Color(0xFFFFFFFF),
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold,
                    )
                )
                // The resource string is lowercased first, so its own casing is discarded and
                // capitalizeFirst alone decides the final casing.
                Text(
                    capitalizeFirst(stringResource(WordingR.string.default_compatibility_label).lowercase()),
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 2.dp),
                    style = TextStyle(
                        color = Color(0xFFFFFFFF),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                )
            }
            CoverInfo(
                imageModel = (info.target.info.image.picURL),
                mbti = info.target.mbti,
                name = info.target.info.name
            )
        }
        Spacer(Modifier.height(12.dp))
        // Each row gets its own 4dp spacer above it, so n rows add n × 4dp beyond their own
        // heights. An empty list leaves only the 12dp gap before the value columns.
        functionRows.forEach {
            Spacer(Modifier.height(4.dp))
            FunctionRow(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                from = it.from,
                target = it.target
            ) {
                // Building the vector inside remember avoids rebuilding both paths on every
                // recomposition. Its keys are direction, both indexes and both alphas.
                val arrowImage = remember(it.direction, it.from.index, it.target.index, it.fromAlpha, it.targetAlpha) {
                    // Indexes up to 3 get the first gradient and anything above gets the second:
                    // index 3 takes the first, index 4 the second. Offsets are in the 105×18
                    // viewport units, and this gradient spans x 3.45 to 52.5, the extent of the
                    // left half path.
                    val fromBrush = if (it.from.index <= 3) {
                        Brush.linearGradient(
                            0.0f to Color(0xFFAB70F7),
                            1.0f to Color(0xFF6052FD),
                            start = Offset(3.44971f, 17.0251f),
                            end = Offset(52.4995f, 17.0251f)
                        )
                    } else {
                        Brush.linearGradient(
                            0.0f to Color(0xFF333333),
                            1.0f to Color(0xFF777777),
                            start = Offset(52.5f, 17.0241f),
                            end = Offset(100.214f, 17.0241f)
                        )
                    }
                    // The same index test is applied to target.index, so the two halves can differ
                    // in style. The second gradient's x range of 52.5 to 100.2 matches the right
                    // half path.
                    val targetBrush = if (it.target.index <= 3) {
                        Brush.linearGradient(
                            0.0f to Color(0xFFAB70F7),
                            1.0f to Color(0xFF6052FD),
                            start = Offset(3.44971f, 17.0251f),
                            end = Offset(52.4995f, 17.0251f)
                        )
                    } else {
                        Brush.linearGradient(
                            0.0f to Color(0xFF333333),
                            1.0f to Color(0xFF777777),
                            start = Offset(52.5f, 17.0241f),
                            end = Offset(100.214f, 17.0241f)
                        )
                    }
                    // The viewport size equals the default size in dp, so one path unit is 1dp
                    // until ContentScale.Fit rescales the image.
                    ImageVector.Builder(
                        name = "Arrow",
                        defaultWidth = 105.dp, defaultHeight = 18.dp,
                        viewportWidth = 105f, viewportHeight = 18f
                    ).apply {
                        // The left half is filled with fromBrush and faded by fromAlpha
                        // independently of the right half. A row can therefore show one side dim
                        // and the other at full strength.
                        path(
                            fill = fromBrush,
                            fillAlpha = it.fromAlpha,
                            strokeAlpha = it.fromAlpha,
                            pathFillType = PathFillType.EvenOdd
                        ) {
                            // 1. 左半部分：左侧箭头与中线左半段
                            moveTo(14.25f, 5f)
                            curveTo(14.704f, 3.981f, 14.535f, 2.746f, 13.725f, 1.881f)
                            curveTo(12.645f, 0.729f, 10.837f, 0.671f, 9.686f, 1.750f)
                            lineTo(7.019f, 4.250f)
                            lineTo(4.353f, 6.750f)
                            curveTo(3.788f, 7.279f, 3.463f, 8.015f, 3.450f, 8.789f)
                            curveTo(3.438f, 9.562f, 3.739f, 10.308f, 4.287f, 10.855f)
                            lineTo(9.620f, 16.188f)
                            curveTo(10.736f, 17.304f, 12.545f, 17.304f, 13.660f, 16.188f)
                            curveTo(14.523f, 15.326f, 14.719f, 14.050f, 14.249f, 13.0f)
                            // Both halves meet at x = 52.5, exactly half of the 105-unit viewport
                            // width. The shaft spans y 5 to 13, so the two paths butt together
                            // into one 8-unit-tall bar.
                            horizontalLineTo(52.5f)
                            verticalLineTo(5.0f)
                            horizontalLineTo(14.25f)
                            close()
                        }

                        // The right half uses targetBrush and targetAlpha, and its shaft edge
                        // starts on the same x = 52.5 seam as the left half.
                        path(
                            fill = targetBrush,
                            fillAlpha = it.targetAlpha,
                            strokeAlpha = it.targetAlpha,
                            pathFillType = PathFillType.EvenOdd
                        ) {
                            // 2. 右半部分：中线右半段与右侧箭头
                            moveTo(99.311f, 5.918f)
                            curveTo(100.462f, 4.839f, 100.520f, 3.031f, 99.441f, 1.880f)
                            curveTo(98.362f, 0.728f, 96.554f, 0.670f, 95.402f, 1.749f)
                            lineTo(92.736f, 4.249f)
                            lineTo(91.935f, 5.0f)
                            horizontalLineTo(52.5f)
                            verticalLineTo(13.0f)
                            horizontalLineTo(92.149f)
                            lineTo(95.336f, 16.187f)
                            curveTo(96.452f, 17.303f, 98.261f, 17.303f, 99.377f, 16.187f)
                            curveTo(100.493f, 15.072f, 100.493f, 13.262f, 99.377f, 12.147f)
                            lineTo(96.13f, 8.900f)
                            lineTo(96.644f, 8.418f)
                            lineTo(99.311f, 5.918f)
                            close()
                        }
                    }.build()
                }
                // Only direction 'e' keeps the drawn orientation; any other character rotates the
                // image 180°. That rotation also moves the from-styled half to the right side,
                // next to the target labels.
                Image(
                    arrowImage,
                    contentDescription = "",
                    modifier = Modifier.align(Alignment.CenterVertically)
                        .rotate(if (it.direction == 'e') 0f else 180f),
                    contentScale = ContentScale.Fit
                )
            }
        }
        // Each of the three ValueItems has weight(1f), so they split the row width, minus 32dp of
        // horizontal padding, into equal thirds.
        Row(
            modifier = Modifier.padding(
                start = 16.dp, end = 16.dp, top = 32.dp, bottom = 32.dp
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            ValueItem(
                modifier = Modifier.weight(1f),
                imageModel = R.drawable.ic_chemistry_relation,
                title = stringResource(WordingR.string.chemistry_relationship),
                value = info.relation
            )
            ValueItem(
                modifier = Modifier.weight(1f),
                imageModel = R.drawable.ic_chemistry_share_value,
                title = stringResource(WordingR.string.irl_chemistry_share_value),
                value = info.sharedValue
            )
            ValueItem(
                modifier = Modifier.weight(1f),
                imageModel = R.drawable.ic_chemistry_communication,
                title = stringResource(WordingR.string.chemistry_communication),
                value = info.communication
            )
        }
        // The footer fades from transparent to translucent black. Only its bottom corners are
        // rounded, so it lines up with the card's 16dp bottom corners.
        val brush =
            Brush.verticalGradient(listOf(Color.Transparent, Color(0x66000000)))
        Row(
            modifier = Modifier.fillMaxWidth().background(
                brush,
                RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 16.dp, bottomStart = 16.dp)
            ).padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The model here is a drawable resource id rather than a URL, and AsyncImageNoFadeLogo
            // turns off crossfade for this request.
            AsyncImage(
                R.drawable.img_logo,
                contentDescription = "",
                modifier = Modifier.size(24.dp),
                contentScale = ContentScale.Fit,
                requestBuilder = AsyncImageNoFadeLogo,
            )
            Text(
                "Acme · Trait Atlas",
                modifier = Modifier.align(Alignment.CenterVertically),
                style = TextStyle(
                    color = Color(0xB3FFFFFF),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            )
        }
    }
}

/**
 * Shows one person as a column of a circular avatar, the mbti text and the name. imageModel goes
 * straight to AsyncImage, so it takes any model that Coil accepts; the sticker passes picURL.
 */
@Composable
fun CoverInfo(
    imageModel: Any,
    mbti: String,
    name: String
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // clip(CircleShape) after size(48.dp) cuts the 48dp box to a circle, and Crop fills it
        // without letterboxing. The translucent white placeholder shows until the image loads.
        AsyncImage(
            imageModel,
            contentDescription = "",
            modifier = Modifier.size(48.dp).align(Alignment.CenterHorizontally).clip(CircleShape),
            contentScale = ContentScale.Crop,
            requestBuilder = AsyncImageNoFadeAvatar,
            placeholder = ColorPainter(Color(0x80FFFFFF)),
        )
        Text(
            mbti,
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 8.dp),
            style = TextStyle(
                color = Color(0xFFFFFFFF),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        )
        // The name is held to a 60dp width and at most two centered lines, with an ellipsis past
        // that, so a long name cannot widen the header.
        Text(
            name,
            modifier = Modifier.width(60.dp).align(Alignment.CenterHorizontally).padding(top = 2.dp),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TextStyle(
                color = Color(0xB3FFFFFF),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        )
    }
}

/**
 * Lays out from.function, from.emoji, the arrow slot, target.emoji and target.function as a
 * mirrored sequence, with 8dp spacers on both sides of the arrow. arrow runs in this Row's
 * RowScope, which is why the caller can use align(Alignment.CenterVertically) on its Image.
 */
@Composable
fun FunctionRow(
    modifier: Modifier,
    from: Function,
    target: Function,
    arrow: @Composable RowScope.() -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // widthIn(min = 16.dp) keeps a one-letter or empty function label at least 16dp wide. The
        // target label below applies the same minimum.
        Text(
            from.function,
            modifier = Modifier.align(Alignment.CenterVertically).widthIn(min = 16.dp),
            style = TextStyle(
                color = Color(0xFFFFFFFF),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        )
        Text(
            from.emoji,
            modifier = Modifier.align(Alignment.CenterVertically).padding(8.dp),
            style = TextStyle(
                color = Color(0xFFFFFFFF),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        )
        Spacer(Modifier.width(8.dp))
        arrow()
        Spacer(Modifier.width(8.dp))
        Text(
            target.emoji,
            modifier = Modifier.align(Alignment.CenterVertically).padding(8.dp),
            style = TextStyle(
                color = Color(0xFFFFFFFF),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        )
        Text(
            target.function,
            modifier = Modifier.align(Alignment.CenterVertically).widthIn(min = 16.dp),
            style = TextStyle(
                color = Color(0xFFFFFFFF),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        )
    }
}

/**
 * Stacks a 30dp circular icon, a title and a value inside the weighted column. spacedBy(2.dp) puts
 * 2dp between the children, and the title's top padding adds another 8dp above it.
 */
@Composable
fun ValueItem(
    modifier: Modifier,
    imageModel: Any,
    title: String,
    value: String
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // ContentScale.Fit keeps the whole icon visible inside the 30dp circle instead of cropping
        // it the way the avatar does.
        AsyncImage(
            imageModel,
            contentDescription = "",
            modifier = Modifier.size(30.dp).align(Alignment.CenterHorizontally).clip(CircleShape),
            contentScale = ContentScale.Fit,
            requestBuilder = AsyncImageNoFadeValue,
            placeholder = ColorPainter(Color(0x80FFFFFF)),
        )
        // The title uses the dimmer white that the names and footer text also use, while the value
        // below is full white. Both are 8sp.
        Text(
            title,
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 8.dp),
            style = TextStyle(
                color = Color(0xB3FFFFFF),
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
            )
        )
        Text(
            value,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = TextStyle(
                color = Color(0xFFFFFFFF),
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
            )
        )
    }
}
