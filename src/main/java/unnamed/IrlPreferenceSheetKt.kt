/*
 * Builds an in-person preferences sheet in Jetpack Compose from optional IRLFilter objects, plus
 * detail screens for relation, geo and personality options. PreferenceRoot shows each section only
 * when its filter is non-null, and it reads each filter's title, display, options, selected and
 * max. Every tap goes out through a caller-supplied callback, and nothing here changes a filter. A
 * new selection appears only after the caller recomposes with updated filters. The three detail
 * screens share TitleBar above a lazy list that renders one row per option index and hands the
 * filter, index and onSelected down to a row composable.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.network.bean.Language
import pdb.app.repo.irl.IRLFilter
import pdb.app.repo.irl.Option
import pdb.app.wording.R as WordingR

/**
 * One gender choice card. The caller's modifier is applied first through then, so its weight and
 * click handling wrap the fill and padding added here. The rounded background is drawn before the
 * padding, so the highlight covers the padded area. An unchecked card uses Color.Unspecified,
 * which leaves it with no fill.
 */
@Composable
fun GenderItem(modifier: Modifier, emoji: String, name: String, isChecked: Boolean, textColor: Color? = null) {
    Column(
        modifier = modifier.then(
            Modifier.background(
                color = if (isChecked) colorResource(R.color.window_bg) else Color.Unspecified,
                shape = RoundedCornerShape(8.dp)
            ).padding(horizontal = 8.dp, vertical = 16.dp)
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When textColor is set it overrides both texts. When it is null, the emoji uses gray_01
        // and the name uses gray_02, so the two lines differ.
        Text(
            text = emoji,
            color = textColor ?: colorResource(R.color.gray_01),
            fontSize = 32.sp,
            fontWeight = FontWeight(600),
            textAlign = TextAlign.Center,
            lineHeight = 44.8.sp,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        // CenterHorizontally on each child overrides the Column's Alignment.Start, so both lines
        // are centred in the card's width.
        Text(
            text = name,
            color = textColor ?: colorResource(R.color.gray_02),
            fontSize = 14.sp,
            fontWeight = FontWeight(400),
            lineHeight = 19.6.sp,
            letterSpacing = 0.42.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 5.5.dp)
        )
    }
}

/**
 * Title bar over a lazy list of relation options. Unlike GeoScreen and PersonalityScreen, this
 * list is not given a nested-scroll interop connection.
 */
@Composable
fun RelationScreen(filter: IRLFilter, onNavBackClick: () -> Unit, onSelected: (Option) -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBar(Modifier, filter.title, onNavBackClick)

        LazyColumn(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 24.dp)
        ) {
            // items(count) passes only an index. The row composable gets the whole filter plus
            // that index and looks up the option itself. If options is empty, only the trailing
            // spacer renders.
            items(filter.options.size) {
                RelationOptionItem(filter, it, onSelected)
            }
            item {
                // height comes before navigationBarsPadding, so the spacer's outer size stays
                // 100dp and the navigation-bar inset only pads inside it.
                Spacer(Modifier.height(100.dp).navigationBarsPadding())
            }
        }
    }
}

/**
 * The geo detail screen has the same structure as RelationScreen, with a worldwide row and a
 * section title placed ahead of the option rows.
 */
@Composable
fun GeoScreen(filter: IRLFilter, onNavBackClick: () -> Unit, onSelected: (Option) -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBar(Modifier, filter.title, onNavBackClick)

        LazyColumn(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 24.dp)
                .nestedScroll(rememberNestedScrollInteropConnection())
        ) {
            // Item order is fixed: the worldwide row, then the title, then the options, then the
            // spacer. With 3 options the list holds 6 items, and the options occupy positions 2 to
            // 4.
            item {
                GeoWorldwideItem(filter, onSelected)
            }

            item {
                GeoFilterTitle(filter)
            }
            // Same index-based pattern as RelationScreen: the row reads filter.options at the
            // index and reports a tap through onSelected.
            items(filter.options.size) {
                GeoOptionItem(filter, it, onSelected)
            }

            item {
                Spacer(Modifier.height(48.dp).navigationBarsPadding())
            }
        }
    }
}

/**
 * The personality detail screen works the same way, with a fixed header row placed before the
 * option rows.
 */
@Composable
fun PersonalityScreen(filter: IRLFilter, onNavBackClick: () -> Unit, onSelected: (Option) -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBar(Modifier, filter.title, onNavBackClick)

        LazyColumn(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 24.dp)
            .nestedScroll(rememberNestedScrollInteropConnection())
        ) {
            item {
                // The header is built from two wording strings, and the first argument is passed
                // as null here.
                PersonalityRow(null, stringResource(WordingR.string.irl_pref_personality_row_1_top), stringResource(WordingR.string.irl_pref_personality_row_1_bottom))
            }
            items(filter.options.size) {
                PersonalityOptionItem(filter, it, onSelected)
            }

            item {
                Spacer(Modifier.height(48.dp).navigationBarsPadding())
            }
        }
    }
}

/**
 * Assembles the whole preferences sheet. Each filter parameter is nullable and controls whether
 * its section appears. If all of them are null, only the heading, the bottom spacer and the
 * load-state widget remain.
 */
@Composable
fun PreferenceRoot(
    genderFilter: IRLFilter?,
    personalityFilter: IRLFilter?,
    geoFilter: IRLFilter?,
    relationFilter: IRLFilter?,
    connectByFilter: IRLFilter?,
    languagesFilter: IRLFilter?,
    languagesSelected: List<Option>?,
    loadState: LoadState = LoadState.NONE,
    onRequestToPersonality: () -> Unit,
    onRequestToGeo: () -> Unit,
    onRequestToRelation: () -> Unit,
    onRequestSetGender: (IRLFilter, Option) -> Unit,
    onRequestConnectBy: () -> Unit,
    onRequestLoad: () -> Unit,
    onRequestAddLanguage: () -> Unit,
    onRequestDeleteLanguage: (Language) -> Unit
) {
    // The 120dp minimum height keeps room for the centred load-state widget even when no section
    // renders.
    Box(modifier = Modifier.defaultMinSize(minHeight = 120.dp), contentAlignment = Alignment.TopStart) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(WordingR.string.setting_label_preferences),
                color = colorResource(R.color.gray_01),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight(600),
                lineHeight = 22.4.sp,
                letterSpacing = 0.48.sp,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // Only gender, personality and geo count here. Languages, relation and connect-by are
            // gated by their own null checks below.
            val hasPreference = genderFilter != null || personalityFilter != null || geoFilter != null

            if (hasPreference) {
                Text(
                    text = stringResource(WordingR.string.irl_pref_want_to_meet),
                    color = colorResource(R.color.gray_04),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    lineHeight = 19.6.sp,
                    letterSpacing = 0.42.sp,
                    modifier = Modifier.padding(start = 24.dp, top = 24.dp)
                )

                Column(
                    modifier = Modifier.padding(top = 8.dp, start = 12.dp, end = 12.dp)
                        .background(
                            color = colorResource(R.color.content_bg),
                            shape = RoundedCornerShape(8.dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Gender options sit side by side in one row inside the "want to meet" card.
                    if (genderFilter != null) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                            modifier = Modifier.padding(12.dp)
                        ) {
                            // weight(1f) splits the row equally, so with 3 options each card gets
                            // a third of the width. The emoji falls back to option.display when it
                            // is null. A card is checked when filter.selected equals option.id. A
                            // tap passes both the filter and the option to the caller.
                            genderFilter.options.forEach { option ->
                                GenderItem(
                                    modifier = Modifier.weight(1f).clickable { onRequestSetGender(genderFilter, option) },
                                    emoji = option.emoji ?: option.display,
                                    name = option.display,
                                    isChecked = genderFilter.selected == option.id
                                )
                            }
                        }
                    }

                    // The divider depends only on personalityFilter. If genderFilter is null, the
                    // card starts with this divider.
                    if (personalityFilter != null) {
                        HorizontalDivider(
                            thickness = 0.5.dp,
                            color = colorResource(R.color.window_bg),
                            modifier = Modifier.padding(start = 12.dp)
                        )
                    }

                    // The personality cell shows the filter's title and its display text. A tap
                    // goes to onRequestToPersonality, which takes no arguments, so the caller must
                    // already know which filter to open.
                    if (personalityFilter != null) {
                        SettingActionCell(
                            icon = {
                                Image(
                                    painter = painterResource(R.drawable.ic_irl_personality),
                                    contentDescription = null
                                )
                            },
                            name = personalityFilter.title,
                            action = {
                                Text(
                                    text = personalityFilter.display,
                                    color = colorResource(R.color.gray_03),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight(400),
                                    lineHeight = 19.6.sp,
                                    letterSpacing = 0.42.sp
                                )
                            },
                            onClick = onRequestToPersonality
                        )
                    }

                    // The geo divider follows the same rule as the personality divider: it depends
                    // only on geoFilter, not on which rows come before it.
                    if (geoFilter != null) {
                        HorizontalDivider(
                            thickness = 0.5.dp,
                            color = colorResource(R.color.window_bg),
                            modifier = Modifier.padding(start = 12.dp)
                        )
                    }

                    // The geo cell has the same shape as the personality cell, with its own icon
                    // and the onRequestToGeo callback.
                    if (geoFilter != null) {
                        SettingActionCell(
                            icon = {
                                Image(
                                    painter = painterResource(R.drawable.ic_irl_geo),
                                    contentDescription = null
                                )
                            },
                            name = geoFilter.title,
                            action = {
                                Text(
                                    text = geoFilter.display,
                                    color = colorResource(R.color.gray_03),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight(400),
                                    lineHeight = 19.6.sp,
                                    letterSpacing = 0.42.sp
                                )
                            },
                            onClick = onRequestToGeo
                        )
                    }
                }
            }

            // The section shows whenever languagesFilter is non-null, even if languagesSelected is
            // null. In that case the card holds only the add cell.
            if (languagesFilter != null) {
                Text(
                    text = stringResource(WordingR.string.irl_pref_section_languages),
                    color = colorResource(R.color.gray_04),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    lineHeight = 19.6.sp,
                    letterSpacing = 0.42.sp,
                    modifier = Modifier.padding(start = 24.dp, top = 24.dp, bottom = 8.dp)
                )
                // Selected languages and the add cell share one rounded card.
                Column(
                    modifier = Modifier.padding(horizontal = 12.dp)
                        .background(
                            color = colorResource(R.color.content_bg),
                            shape = RoundedCornerShape(8.dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each selected Option becomes a Language built from its id, with display
                    // filling the three remaining arguments. The delete callback receives this
                    // constructed Language, not the original Option.
                    languagesSelected?.map {
                        Language(it.id, it.display, it.display, it.display)
                    }
                        ?.forEachIndexed { index, option ->
                            if (index > 0) {
                                HorizontalDivider(
                                    thickness = 0.5.dp,
                                    color = colorResource(R.color.gray_05)
                                )
                            }
                            LanguageCell(
                                language = option,
                                onDeleteClick = {
                                    onRequestDeleteLanguage(option)
                                },
                                modifier = Modifier.fillMaxWidth().padding(12.dp)
                            )
                        }
                    // A null selection counts as 0. A null max falls back to 3. For example, with
                    // max null and 2 selected, 2 < 3 and the add cell shows; with 3 selected it is
                    // hidden.
                    val count = languagesSelected?.size ?: 0
                    val max = languagesFilter.max ?: 3
                    if (count < max) {
                        AddLanguageCell(
                            modifier = Modifier.fillMaxWidth().padding(12.dp).clickable { onRequestAddLanguage() }
                        )
                    }
                }
            }

            // The hint follows whichever of the two cards rendered above. It is hidden only when
            // both are absent.
            if (hasPreference || languagesFilter != null) {
                Text(
                    text = stringResource(WordingR.string.irl_pref_want_meet_bottom_hint),
                    color = colorResource(R.color.gray_04),
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    lineHeight = 16.8.sp,
                    letterSpacing = 0.24.sp,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
                )
            }

            // Unlike the cells in the preferences card, the relation cell has no icon and carries
            // its own padding and background instead of sitting in a shared card.
            if (relationFilter != null) {
                Text(
                    text = stringResource(WordingR.string.irl_pref_section_i_am),
                    color = colorResource(R.color.gray_04),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    lineHeight = 19.6.sp,
                    letterSpacing = 0.42.sp,
                    modifier = Modifier.padding(start = 24.dp, top = 24.dp, bottom = 8.dp)
                )

                SettingActionCell(
                    name = relationFilter.title,
                    action = {
                        Text(
                            text = relationFilter.display,
                            color = colorResource(R.color.gray_03),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            lineHeight = 19.6.sp,
                            letterSpacing = 0.42.sp
                        )
                    },
                    onClick = onRequestToRelation,
                    modifier = Modifier.padding(horizontal = 12.dp).background(
                            color = colorResource(R.color.content_bg),
                            shape = RoundedCornerShape(8.dp)
                        )
                )
            }

            // The connect-by section mirrors the relation section, with a different heading string
            // and the onRequestConnectBy callback.
            if (connectByFilter != null) {
                Text(
                    text = stringResource(WordingR.string.irl_pref_section_i_connect_by),
                    color = colorResource(R.color.gray_04),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    lineHeight = 19.6.sp,
                    letterSpacing = 0.42.sp,
                    modifier = Modifier.padding(start = 24.dp, top = 24.dp, bottom = 8.dp)
                )

                SettingActionCell(
                    name = connectByFilter.title,
                    action = {
                        Text(
                            text = connectByFilter.display,
                            color = colorResource(R.color.gray_03),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            lineHeight = 19.6.sp,
                            letterSpacing = 0.42.sp
                        )
                    },
                    onClick = onRequestConnectBy,
                    modifier = Modifier.padding(horizontal = 12.dp).background(
                            color = colorResource(R.color.content_bg),
                            shape = RoundedCornerShape(8.dp)
                        )
                )
            }

            // Because height precedes navigationBarsPadding, the spacer stays 56dp tall overall.
            Spacer(Modifier.height(56.dp).navigationBarsPadding())
        } // Column
        // It is declared after the Column in the same Box, so it is laid out centred over the
        // whole sheet and drawn above the content. Its error tap calls onRequestLoad so the caller
        // can reload.
        PagingWidgets.loadState(Modifier.align(Alignment.Center), loadState, onErrorClick = onRequestLoad)
    } // Container
}

/**
 * Back-navigation header shared by the three detail screens.
 */
@Composable
fun TitleBar(modifier: Modifier, title: String, onNavBackClick: () -> Unit) {
    // The caller's modifier is applied first and then gets 12dp of horizontal padding, so both
    // children sit inside that inset.
    Box(modifier = modifier.padding(horizontal = 12.dp), contentAlignment = Alignment.TopStart) {
        // The arrow is 24dp, pinned to the start edge and tinted gray_01. Tapping it forwards to
        // onNavBackClick.
        Image(
            painter = painterResource(R.drawable.ic_back_arrow),
            contentDescription = "nav-up",
            modifier = Modifier.size(24.dp)
                .align(Alignment.CenterStart)
                .clickable {
                    onNavBackClick()
                },
            colorFilter = ColorFilter.tint(colorResource(R.color.gray_01)),
        )
        // The title fills the full width with centred text, so it stays centred in the bar no
        // matter how wide the arrow is.
        Text(
            text = title,
            color = colorResource(R.color.gray_01),
            fontSize = 16.sp,
            fontWeight = FontWeight(600),
            lineHeight = 22.4.sp,
            letterSpacing = 0.48.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .align(Alignment.Center)
        )
    }
}
