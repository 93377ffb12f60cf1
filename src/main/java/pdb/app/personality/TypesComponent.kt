/*
 * Draws groups of personality types as collapsible sections of round buttons, one section for each
 * Types entry, each with a clickable header that shows or hides it. AllPersonalityTypes builds
 * every section at once in a Column and marks the entry whose personality text equals myMBTI with
 * a border and a small label. LazyAllPersonalityTypes builds the same sections as LazyColumn items
 * and also keeps a section open when its isByLocalQuery flag is true. Both keep each section's
 * open flag and row width in remembered state maps keyed by section name. Every button click
 * passes the tapped Personality to onClick.
 */
package pdb.app.personality

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.personality.api.Types
import pdb.app.repo.Personality
import pdb.app.wording.R as WordingR

/**
 * Eager version: all sections and buttons are composed even when off screen, and only the entry
 * matching myMBTI gets the highlighted TypeItem.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AllPersonalityTypes(
    modifier: Modifier = Modifier,
    types: List<Types>,
    myMBTI: String? = null,
    onClick: (Personality) -> Unit,
) {
    // Only "Four Letter" and "Enneagram" start open. Any other section name is missing from the
    // map, so it reads as closed until its first click stores true.
    val openState = remember {
        mutableStateMapOf(
            "Four Letter" to true,
            "Enneagram" to true,
        )
    }
    // Items per row for each section. Names not in this map fall back to 2 in the FlowRow below.
    val maxColumState = remember {
        mutableStateMapOf(
            "Four Letter" to 4,
            "Enneagram" to 4,
        )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each Types entry gives a header row followed by an animated body, in list order. Two
        // entries with the same name share one open flag and one row width.
        types.forEach { personality ->
            Row(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .clickable {
                        // Flips the flag, treating a missing key as false. For an unknown section
                        // "X", the first click stores true and opens it, and the next click closes
                        // it.
                        openState[personality.name] = !(openState[personality.name] ?: false)
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = personality.name,
                    style = TextStyle(
                        color = colorResource(R.color.gray_01),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp,
                    ),
                )
                // The arrow turns to 90° while the section is open and to -90° while it is closed,
                // following the same map entry as the body below.
                Image(
                    painter = painterResource(id = R.drawable.ic_arrow_16),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .rotate(if (openState[personality.name] == true) 90f else -90f),
                    colorFilter = ColorFilter.tint(
                        colorResource(R.color.gray_01),
                    ),
                )
            }
            // Visibility checks == true, so a missing key keeps the body hidden. Opening and
            // closing animate the height rather than jumping.
            AnimatedVisibility(
                visible = openState[personality.name] == true,
                enter = expandVertically(),
                exit = shrinkVertically(),
            ) {
                // Because each child has weight(1f), the items in a row share its width equally.
                // With 9 types at 4 per row, the rows hold 4, 4 and 1 items, and the last item
                // stretches to fill its row.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.Top,
                    maxItemsInEachRow = maxColumState[personality.name] ?: 2,
                ) {
                    // The inner lambda parameter shadows the outer personality, so below this line
                    // the name refers to one Personality. Matching is exact string equality, so a
                    // null myMBTI matches no item.
                    personality.types.forEach { personality ->
                        if (personality.personality == myMBTI) {
                            // colorResource is composable, so the color is read here; the
                            // drawWithContent lambda below runs in draw scope and cannot call it.
                            val bgColor = colorResource(R.color.bg_03)
                            // 7.dp in pixels for the draw lambda. At density 3 this is 21px, which
                            // is half the label's 14dp height.
                            val offsetY = with(LocalDensity.current) { 7.dp.toPx() }
                            // The Box takes the row weight and the minimum size so that the "you"
                            // label can be stacked over the button in the same cell.
                            Box(
                                modifier = Modifier
                                    .defaultMinSize(
                                        minWidth = 40.dp,
                                        minHeight = 40.dp,
                                    )
                                    .weight(1f),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // Same button as the other items, but with a visible gray_04
                                // border instead of the default transparent one.
                                TypeItem(
                                    modifier = Modifier.fillMaxWidth(),
                                    type = personality,
                                    boarderColor = colorResource(R.color.gray_04),
                                    onClick = onClick,
                                )
                                // The label is 14dp tall and moved up by 3.5dp, so it sits across
                                // the top edge of the button and is centred horizontally.
                                Text(
                                    text = stringResource(WordingR.string.personality_type_you),
                                    modifier = Modifier
                                        .height(14.dp)
                                        .padding(horizontal = 4.dp)
                                        .offset(y = (-3.5).dp)
                                        .align(Alignment.TopCenter)
                                        .drawWithContent {
                                            // With no size given, the rectangle runs from offsetY
                                            // to the bottom-right of the label, which covers its
                                            // lower half. It is filled with the button's own
                                            // background color, so any line behind that band is
                                            // hidden.
                                            drawRect(
                                                color = bgColor,
                                                topLeft = Offset(0f, offsetY),
                                            )
                                            // Text is drawn after the rectangle so the text stays
                                            // on top of the fill.
                                            drawContent()
                                        },
                                    style = TextStyle(
                                        color = colorResource(R.color.gray_04),
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight(600),
                                        letterSpacing = 0.3.sp,
                                        lineHeight = 14.sp,
                                        textAlign = TextAlign.Center,
                                    ),
                                )
                            }
                        } else {
                            // Non-matching items keep TypeItem's transparent border, so they have
                            // the same size as the highlighted one.
                            TypeItem(
                                modifier = Modifier
                                    .defaultMinSize(
                                        minWidth = 40.dp,
                                        minHeight = 40.dp,
                                    )
                                    .weight(1f),
                                type = personality,
                                onClick = onClick,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lazy version: it has no myMBTI highlight and draws its buttons inline, with no border.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyAllPersonalityTypes(
    modifier: Modifier = Modifier,
    types: List<Types>,
    onClick: (Personality) -> Unit,
) {
    // Same starting values as the eager version. Each call keeps its own maps, so the two versions
    // never share open state.
    val openState = remember {
        mutableStateMapOf(
            "Four Letter" to true,
            "Enneagram" to true,
        )
    }
    val maxColumState = remember {
        mutableStateMapOf(
            "Four Letter" to 4,
            "Enneagram" to 4,
        )
    }

    // Each section adds two items, a header and a body, so a long body is only composed when it
    // scrolls into view. No item keys are given, so items are matched by position.
    LazyColumn(modifier = modifier) {
        // The section name drives both state maps, just as in AllPersonalityTypes.
        types.forEach { personality ->
            // type title
            item {
                Row(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .clickable {
                            // Same toggle rule as the eager version: a missing key counts as
                            // closed.
                            openState[personality.name] = !(openState[personality.name] ?: false)
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = personality.name,
                        style = TextStyle(
                            color = colorResource(R.color.gray_01),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.42.sp,
                            lineHeight = 19.6.sp,
                        ),
                    )
                    Image(
                        painter = painterResource(id = R.drawable.ic_arrow_16),
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .rotate(if (openState[personality.name] == true) 90f else -90f),
                        colorFilter = ColorFilter.tint(
                            colorResource(R.color.gray_01),
                        ),
                    )
                }
            }
            // personality details
            item {
                // Comparing with true accepts a nullable flag. While isByLocalQuery is true the
                // body stays visible even if the header is toggled closed, although the arrow
                // still turns.
                AnimatedVisibility(
                    visible = openState[personality.name] == true || personality.isByLocalQuery == true,
                    enter = expandVertically(),
                    exit = shrinkVertically(),
                ) {
                    // Same row layout rules as the eager version: 4 per row for the two known
                    // names and 2 for any other.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.Top,
                        maxItemsInEachRow = maxColumState[personality.name] ?: 2,
                    ) {
                        // Inline copy of TypeItem's look, without the border parameter.
                        personality.types.forEach { personality ->
                            Button(
                                onClick = { onClick(personality) },
                                modifier = Modifier
                                    .defaultMinSize(
                                        minWidth = 40.dp,
                                        minHeight = 40.dp,
                                    )
                                    .weight(1f),
                                shape = CircleShape,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(R.color.bg_03),
                                ),
                                contentPadding = PaddingValues(10.dp),
                            ) {
                                // A full-width Box lets the text centre across the whole button
                                // width.
                                Box(
                                    modifier = Modifier.fillMaxWidth(),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    Text(
                                        text = personality.personality,
                                        modifier = Modifier.align(Alignment.Center),
                                        style = TextStyle(
                                            color = colorResource(R.color.gray_03),
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight(400),
                                            letterSpacing = 0.42.sp,
                                            lineHeight = 19.6.sp,
                                        ),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        item {
        }
    }
}

/**
 * Shared round button for one Personality. The modifier has no default, so each caller sets the
 * size and weight itself.
 */
@Composable
internal fun TypeItem(
    modifier: Modifier,
    type: Personality,
    boarderColor: Color = Color.Transparent,
    onClick: (Personality) -> Unit,
) {
    // A 1dp border is always drawn, transparent by default, so highlighted and plain buttons take
    // the same space.
    Button(
        onClick = { onClick(type) },
        modifier = modifier,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(R.color.bg_03),
        ),
        border = BorderStroke(
            width = 1.dp,
            color = boarderColor,
        ),
        contentPadding = PaddingValues(10.dp),
    ) {
        // Filling the width lets the centred text stay in the middle when the row stretches the
        // button.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Shows the personality string as the button label, in the same text style as the lazy
            // list's inline buttons.
            Text(
                text = type.personality,
                modifier = Modifier.align(Alignment.Center),
                style = TextStyle(
                    color = colorResource(R.color.gray_03),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.42.sp,
                    lineHeight = 19.6.sp,
                ),
            )
        }
    }
}
