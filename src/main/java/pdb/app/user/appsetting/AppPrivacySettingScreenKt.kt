/*
 * Builds the privacy settings screen in Jetpack Compose: AppPrivacyScreen hosts a one-route
 * NavHost that shows PrivacyPage and decides where a back press goes. PrivacyPage reads location
 * state from the view model's LiveData and renders a region switch, an optional location cell,
 * links to blocked users and the page manager, and two cells that call back to the host. Tapping
 * the location cell sets a remembered flag that opens LocationSheet, a bottom sheet with two
 * LocationActionItem cards. Choices in the sheet go to the view model through setNearbyEnabled,
 * and the sheet re-reads its values from the same observed state on each recomposition.
 */
package pdb.app.user.appsetting

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import pdb.app.base.R.color
import pdb.app.profilebase.R.drawable
import pdb.app.user.pdbpage.ManagerPDBPageActivity
import pdb.app.wording.R.string
import unnamed.AppPrivacyRoutes
import unnamed.AppTopBar
import unnamed.BackButton
import unnamed.LoadState
import unnamed.SettingActionCell
import unnamed.Switcher
import unnamed.clickableWithAction

/**
 * Entry composable: the caller supplies the view model and three callbacks. The personal-info and
 * download callbacks pass straight through to PrivacyPage, and requestFinish is used only when
 * back navigation has nothing left to pop.
 */
@Composable
fun AppPrivacyScreen(
    viewModel: AppPrivacySettingViewModel,
    onRequestShowPersonalInfo: () -> Unit,
    onRequestDownloadData: () -> Unit,
    requestFinish: () -> Unit,
) {
    // Remembered so the same controller and back stack survive recomposition of this screen.
    val navController = rememberNavController()
    // Only one destination is registered, so the start route is the whole graph.
    NavHost(navController = navController, startDestination = AppPrivacyRoutes.Privacy.route()) {
        composable(AppPrivacyRoutes.Privacy.route()) {
            PrivacyPage(
                navController = navController,
                viewModel = viewModel,
                onRequestShowPersonalInfo = onRequestShowPersonalInfo,
                onRequestDownloadData = onRequestDownloadData,
                onRequestBack = {
                    if (!navController.navigateUp()) {
                        // navigateUp returns false when the start destination is already on top.
                        // With this single-route graph that is the usual case, so a back press
                        // normally falls through to the host's finish callback.
                        requestFinish()
                    }
                }
            )
        }
    }
}

/**
 * Renders the settings list from the observed location state. The only state it keeps itself is
 * the sheet-visibility flag; every toggle and mode change goes through the view model.
 */
@Composable
fun PrivacyPage(
    navController: NavController,
    viewModel: AppPrivacySettingViewModel,
    onRequestShowPersonalInfo: () -> Unit,
    onRequestDownloadData: () -> Unit,
    onRequestBack: () -> Unit,
) {
    // Controls whether LocationSheet is composed. Plain remember keeps it across recompositions
    // but not across configuration changes, because it is not rememberSaveable.
    var showLocationSetting by remember {
        mutableStateOf(false)
    }

    // observeAsState starts from the LiveData's current value, which can be null before the first
    // emission. Every reader below null-checks viewState and treats null as off or absent.
    val viewState by viewModel.observeLocation().observeAsState()

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Read once here so the click lambdas below can start an activity and hand a context to
        // the view model.
        val context = LocalContext.current

        AppTopBar(
            modifier = Modifier.background(
                colorResource(color.content_bg)
            ),
            title = {
                Text(text = stringResource(id = string.setting_privacy))
            },
            content = {
                BackButton(
                    modifier = Modifier.clickableWithAction {
                        onRequestBack()
                    },
                )
            }
        )

        // Label
        Text(
            modifier = Modifier
                .padding(
                    start = 24.dp,
                    top = 24.dp,
                    bottom = 8.dp,
                ),
            text = stringResource(id = string.setting_privacy_location_section),
            style = TextStyle(
                fontSize = 12.sp,
                lineHeight = 16.8.sp,
                fontWeight = FontWeight(400),
                color = colorResource(color.gray_04),
                letterSpacing = 0.24.sp,
            )
        )

        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .background(
                    colorResource(color.content_bg),
                    shape = RoundedCornerShape(8.dp),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Example: with regionName "X" and isRegionShown true, the title is the show_my_region
            // text followed by " (X)". If the name is null, the region is hidden or no state has
            // arrived yet, only the base text is used.
            val title = buildString {
                append(stringResource(id = string.show_my_region))
                viewState?.let {
                    val regionName = it.regionName
                    if (regionName != null && it.isRegionShown) {
                        append(" ($regionName)")
                    }
                }
            }
            // The switch's checked state comes only from viewState. Tapping does not flip it
            // locally; it asks the view model to refresh, so the toggle changes only when new
            // state is observed.
            SettingActionCell(
                title = title,
                showArrow = false,
                trailing = {
                    Switcher(isChecked = viewState?.isRegionShown == true)
                },
                onClick = {
                    // Switch
                    viewModel.refreshLocation()
                }
            )

            // The location cell appears only when the observed state asks for it and is absent
            // while the state is null. Its click only opens the sheet.
            viewState?.let {
                if (it.showLocationSetting) {
                    SettingActionCell(
                        title = stringResource(id = string.setting_privacy_location_cell),
                        showArrow = false,
                        trailing = {
                            Row(
                                modifier = Modifier
                                    .background(colorResource(id = color.window_bg), CircleShape)
                                    .padding(horizontal = 4.dp, vertical = 2.5.dp),
                            ) {
                                // The badge text comes straight from the state, so its content and
                                // width follow whatever the view model supplies.
                                Text(
                                    text = it.locationBadge,
                                    style = TextStyle(
                                        fontSize = 18.sp,
                                        lineHeight = 23.4.sp,
                                        fontWeight = FontWeight(700),
                                        color = colorResource(id = color.gray_01),
                                        letterSpacing = 0.72.sp,
                                    ),
                                )
                                Icon(
                                    painter = painterResource(
                                        id = drawable.ic_fill_indicator_arrow
                                    ),
                                    contentDescription = "arrow",
                                    modifier = Modifier.align(Alignment.CenterVertically),
                                    tint = colorResource(id = color.gray_05),
                                )
                            }
                        },
                        onClick = {
                            showLocationSetting = true
                        }
                    )
                }
            }
        }

        // Section label for the visibility group, styled the same as the location label above but
        // with 32 dp top spacing to separate the groups.
        Text(
            modifier = Modifier
                .padding(
                    start = 24.dp,
                    top = 32.dp,
                    bottom = 8.dp,
                ),
            text = stringResource(id = string.setting_privacy_visibility_section),
            style = TextStyle(
                fontSize = 12.sp,
                lineHeight = 16.8.sp,
                fontWeight = FontWeight(400),
                color = colorResource(color.gray_04),
                letterSpacing = 0.24.sp,
            )
        )

        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .background(
                    colorResource(color.content_bg),
                    shape = RoundedCornerShape(8.dp),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Navigation is delegated to the view model, which receives the context captured
            // above.
            SettingActionCell(
                title = stringResource(id = string.setting_blocked_users),
                showArrow = true,
                onClick = {
                    viewModel.openBlockedUsers(context)
                }
            )

            // Unlike the blocked-users cell, this one starts the page-manager activity directly
            // from the captured context instead of going through the view model or a callback.
            SettingActionCell(
                title = stringResource(id = string.setting_your_pdb_page),
                showArrow = true,
                onClick = {
                    val intent = Intent(context, ManagerPDBPageActivity::class.java)
                    context.startActivity(intent)
                }
            )
        }

        // Padding comes before background in the chain, so the rounded background is drawn inside
        // the 32 dp vertical padding. That padding is what separates this card from the groups
        // above and below.
        SettingActionCell(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 32.dp)
                .background(
                    colorResource(color.content_bg),
                    shape = RoundedCornerShape(8.dp),
                ),
            title = stringResource(id = string.setting_personal_info),
            showArrow = true,
            onClick = onRequestShowPersonalInfo,
        )

        // Only horizontal padding here: the gap above this card comes from the personal-info
        // card's 32 dp bottom padding.
        SettingActionCell(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .background(
                    colorResource(color.content_bg),
                    shape = RoundedCornerShape(8.dp),
                ),
            title = stringResource(id = string.setting_download_data),
            showArrow = true,
            onClick = onRequestDownloadData,
        )
    }

    // Composed outside the Column as a sibling of the page content. Dismissal clears the flag,
    // which removes the sheet from composition. While viewState is null, nearby maps to off.
    if (showLocationSetting) {
        LocationSheet(
            isNearByEnable = viewState?.nearbyEnabled == true,
            locationDisplay = viewState?.locationDisplay ?: "",
            onRequestEnableNearby = {
                viewModel.setNearbyEnabled(it)
            },
            onDismissRequest = {
                showLocationSetting = false
            },
        )
    }
}

/**
 * Stateless sheet: it shows whichever mode it is given and reports taps through
 * onRequestEnableNearby, so the highlighted card moves only when the caller recomposes it with new
 * values. When loadState is LOADING the cards are dimmed and a spinner is overlaid; the default
 * NONE shows neither.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationSheet(
    isNearByEnable: Boolean,
    locationDisplay: String,
    loadState: LoadState = LoadState.NONE,
    onRequestEnableNearby: (Boolean) -> Unit,
    onDismissRequest: () -> Unit,
) {
    val bottomSheetState = rememberModalBottomSheetState()
    val shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)

    // Zero window insets let the sheet reach under the system bars. The Spacer at the bottom adds
    // navigation-bar padding back so the last text is not covered.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = bottomSheetState,
        containerColor = colorResource(id = color.content_bg),
        shape = shape,
        dragHandle = { BottomSheetDefaults.DragHandle() },
        windowInsets = WindowInsets(0, 0, 0, 0),
    ) {
        Text(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 24.dp, vertical = 8.dp),
            text = stringResource(id = string.setting_privacy_location_cell),
            style = TextStyle(
                fontSize = 16.sp,
                lineHeight = 22.4.sp,
                fontWeight = FontWeight(600),
                color = colorResource(id = color.gray_01),
                letterSpacing = 0.48.sp,
                textAlign = TextAlign.Center,
            ),
        )

        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // Alpha falls to 0.5 only while loading, which visually marks the cards as busy. Their
            // click handlers stay active during that time.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 12.dp)
                    .alpha(if (loadState == LoadState.LOADING) 0.5F else 1F)
                ,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A tap on the already active card does nothing: each handler fires only when the
                // tap would change the mode. So with nearby on, only the second card sends a
                // request, and it sends false.
                LocationActionItem(
                    modifier = Modifier.weight(1F),
                    emoji = "\uD83D\uDCCD\uFE0F",
                    desc = stringResource(id = string.setting_privacy_location_nearby_desc),
                    isActive = isNearByEnable,
                    onClick = {
                        if (!isNearByEnable) {
                            onRequestEnableNearby(true)
                        }
                    },
                )

                LocationActionItem(
                    modifier = Modifier.weight(1F),
                    emoji = "\uD83C\uDF0E\uFE0F\uFE0F",
                    desc = stringResource(id = string.setting_privacy_location_worldwide_desc),
                    isActive = !isNearByEnable,
                    onClick = {
                        if (isNearByEnable) {
                            onRequestEnableNearby(false)
                        }
                    },
                )
            }

            // Placed after the Row inside the Box, so the spinner draws on top of the cards,
            // centred over them.
            androidx.compose.animation.AnimatedVisibility(
                visible = loadState == LoadState.LOADING,
                modifier = Modifier.align(Alignment.Center),
            ) {
                CircularProgressIndicator()
            }
        }

        // The string resource takes locationDisplay as its format argument, so this line shows the
        // current setting under the cards.
        Text(
            modifier = Modifier.padding(start = 24.dp, top = 12.dp, end = 24.dp),
            text = stringResource(id = string.setting_privacy_lcoation_setting_now, locationDisplay),
            style = TextStyle(
                fontSize = 12.sp,
                lineHeight = 16.8.sp,
                fontWeight = FontWeight(400),
                color = colorResource(id = color.gray_04),
                letterSpacing = 0.24.sp,
            ),
        )

        // Navigation-bar padding plus 24 dp keeps the last text clear of the system navigation
        // area, which the zero insets above no longer account for.
        Spacer(modifier = Modifier
            .navigationBarsPadding()
            .height(24.dp)
        )
    }
}

/**
 * Selectable card whose whole surface is the click target. When active, the border thickens from 1
 * dp to 2 dp and the border and description switch from gray to green. The container is
 * transparent, so the sheet colour shows through.
 */
@Composable
fun LocationActionItem(
    modifier: Modifier = Modifier,
    emoji: String,
    desc: String,
    isActive: Boolean,
    onClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = modifier,
        border = BorderStroke(
            if (isActive) 2.dp else 1.dp,
            if (isActive) colorResource(id = color.pbdgreen_04) else colorResource(id = color.gray_06)
        ),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
    ) {
        // requiredSizeIn keeps each text block at least 40 dp tall whatever its content, which
        // keeps the emoji and description areas of side-by-side cards roughly lined up.
        Text(
            modifier = Modifier
                .padding(start = 12.dp, end = 12.dp, top = 12.dp)
                .requiredSizeIn(minHeight = 40.dp)
            ,
            text = emoji,
            style = TextStyle(
                fontSize = 32.sp,
                lineHeight = 44.8.sp,
                fontWeight = FontWeight(600),
                color = colorResource(id = color.gray_01),
                textAlign = TextAlign.Center,
            ),
        )
        // The description colour follows isActive in the same way as the border, so active and
        // inactive states differ in both outline and text.
        Text(
            modifier = Modifier
                .padding(start = 12.dp, end = 12.dp, bottom = 12.dp, top = 9.5.dp)
                .requiredSizeIn(minHeight = 40.dp)
            ,
            text = desc,
            style = TextStyle(
                fontSize = 14.sp,
                lineHeight = 19.6.sp,
                fontWeight = FontWeight(600),
                color = if (isActive) colorResource(id = color.pbdgreen_04) else colorResource(id = color.gray_04),
                letterSpacing = 0.42.sp,
            ),
        )
    }
}
