/*
 * Renders the onboarding screen from the view model's state flows. When fullScreenPage is set, a
 * full-screen video is drawn first, underneath everything else. On top of that comes either an
 * animated intro pager, when pages is set, or a step layout: a progress bar, title and subtitle, a
 * page chosen by the type of pageState, load overlays, and a bottom bar with skip, back and next
 * controls. ScreenContent keeps the view model, lifecycle and activity it is built with, and
 * recomposes on each emission of uiStateFlowView and progressFlowView. Every tap goes back as a
 * direct view model call or through a handler object built from the view model or activity. While
 * intro pages are shown, preloadPagesImages enqueues their images, and a per-page showContent flag
 * drives staggered fade-and-slide animations.
 */
package pdb.app.onboarding

import android.content.Context
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import pdb.app.base.R
import unnamed.ActivityLauncherState
import unnamed.BirthState
import unnamed.BubbleMessageState
import unnamed.CategoryState
import unnamed.ChannelOffsets
import unnamed.CpEmptyView
import unnamed.CpErrorView
import unnamed.CpLoadingView
import unnamed.GenderState
import unnamed.LoadState
import unnamed.LoadingPageState
import unnamed.MbtiState
import unnamed.NameState
import unnamed.PersonalityIntroState
import unnamed.ProfilePhotoState
import unnamed.SkipAction
import unnamed.SubcategoryState
import unnamed.UiState
import unnamed.onTap
import unnamed.rememberFetchCallbacks

/**
 * Holds no state of its own between compositions; everything shown is read from viewModel's flows
 * on each recomposition. lifecycle is passed only to the video player, while activity goes to
 * handlers and view model calls that need to launch or act on it.
 */
class ScreenContent(
    private val viewModel: OnboardingViewModel,
    private val lifecycle: Lifecycle,
    private val activity: OnboardingActivity,
) {

    /**
     * Lets the caller use an instance as a composable function, screenContent(innerPadding). Only
     * the step layout applies innerPadding, and only its top and bottom values; the intro pager
     * draws edge to edge.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {

        // collectAsState turns the flow into Compose state, so each new OnboardingUIState
        // recomposes this whole function. Every branch below reads this single snapshot.
        val uiState = viewModel.uiStateFlowView.collectAsState().value
        // Read here and used only at the bottom bar, where it is negated and passed to
        // ChannelOffsets.bottomInset to shift that bar vertically.
        val bottomInset = viewModel.progressFlowView.collectAsState().value


        // Children of this Box are stacked in the order written. The video is therefore drawn
        // below whichever of the pager or step layout follows, and both are drawn even when
        // fullScreenPage and pages are set together.
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            val fullScreenPage = uiState.fullScreenPage
            if (fullScreenPage != null) {
                // Receives the lifecycle given to ScreenContent, not the composition's
                // LocalLifecycleOwner.
                VideoPlayer(
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    fullScreenPage,
                    lifecycle
                )
            }
            val pages = uiState.pages
            // A non-null pages switches the whole screen into intro mode, and everything in the
            // else branch (progress, title, step pages, bottom bar) is skipped.
            if (pages != null) {
                val context: Context = LocalContext.current
                // Captured here so the preload requests are bound to the lifecycle owner of the
                // composition hosting this screen.
                val lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
                // Remembered, so the same loader instance is reused across recompositions. It is
                // the loader that preloadPagesImages enqueues into.
                val fetchCallbacks = rememberFetchCallbacks(context = LocalContext.current)
                // Keyed by preloadKey, so the preload runs once per distinct preloadKey value and
                // not on every recomposition. preloadPagesImages only enqueues requests and does
                // not suspend, so cancelling this effect when the key changes does not stop
                // requests already queued.
                LaunchedEffect(uiState.preloadKey) {
                    preloadPagesImages(uiState, fetchCallbacks, context, lifecycleOwner)
                }
                // The background fills the screen behind the intro column and is cropped to fit.
                // Tapping it calls resetAction, while taps on the column below call onIntroNext
                // instead. The placeholder paints window_bg until the URL loads.
                AsyncImage(
                    model = pages.backgroundImage.picURL,
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxSize()
                        .onTap { viewModel.resetAction() },
                    placeholder = ColorPainter(colorResource(R.color.window_bg)),
                    contentScale = ContentScale.Crop
                )
                // Aligned to the bottom of the screen. A tap anywhere on it advances the intro,
                // the same as the button.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .onTap { viewModel.onIntroNext() },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val showContentString = pages
                    // Keyed on the pages value, so when the view model emits a different page the
                    // flag is recreated as false. With false, every animation below has a duration
                    // and delay of 0, so the content hides at once before fading in again.
                    var showContent by remember(showContentString) {
                        mutableStateOf(
                            value = false
                        )
                    }
                    // weight(1f) lets this column take all height left after the button and the
                    // 100dp spacer. Inside it, the leading Spacer with weight(1f) pushes the
                    // image, title and description to the bottom of that space.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .scrollable(orientation = Orientation.Vertical, state = rememberScrollState())
                            .onTap { viewModel.onIntroNext() },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        Spacer(modifier = Modifier.weight(1f))

                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.CenterHorizontally),
                            contentAlignment = Alignment.TopStart
                        ) {

                            // Not keyed, so it survives page changes and is driven only by the
                            // image request callbacks: true while loading, false on success or
                            // error.
                            var showIndicator by remember { mutableStateOf(false) }

                            // The image fades in over 500ms with no delay, the first step of the
                            // stagger. In the false direction, the 0ms duration makes it snap back
                            // to 0.
                            val imageAlpah = animateFloatAsState(
                                targetValue = if (showContent) 1f else 0f,
                                label = "titleAlpah",
                                animationSpec = tween(
                                    durationMillis = if (showContent) 500 else 0
                                )
                            )

                            // The alpha is forced to 0 while showContent is false, rather than
                            // relying on the animation's current value. A page that has just
                            // changed is therefore invisible even if the previous animation had
                            // not finished.
                            AsyncImage(
                                model = pages.image.picURL,
                                contentDescription = "",
                                modifier = Modifier
                                    .alpha(
                                        if (showContent)
                                            imageAlpah.value
                                        else 0f
                                    )
                                    .fillMaxWidth(),
                                onLoading = { showIndicator = true },
                                onSuccess = { showIndicator = false },
                                onError = { showIndicator = false },
                                contentScale = ContentScale.Fit,
                            )

                            // Drawn over the centre of the image box only while the image request
                            // is in flight.
                            if (showIndicator)
                                CpLoadingView(
                                    modifier = Modifier.align(alignment = Alignment.Center),
                                    color = colorResource(id = R.color.gray_01)
                                )

                        }

                        // The title starts fading 500ms after showContent turns true, right as the
                        // image finishes, and takes 500ms.
                        val titleAlpha = animateFloatAsState(
                            targetValue = if (showContent) 1f else 0f,
                            label = "titleAlpah",
                            animationSpec = tween(
                                durationMillis = if (showContent) 500 else 0,
                                delayMillis = if (showContent) 500 else 0,
                            )
                        )

                        // Slides the title from 10dp above its place down to 0 on the same timing
                        // as its fade.
                        val titleOffset = animateDpAsState(
                            targetValue = if (showContent) 0.dp else (-10).dp,
                            label = "titleOffset",
                            animationSpec = tween(
                                durationMillis = if (showContent) 500 else 0,
                                delayMillis = if (showContent) 500 else 0,
                            )
                        )

                        // The offset comes before the padding, so the whole padded block moves.
                        // defaultMinSize gives the title at least 68dp of height even for a single
                        // short line.
                        Text(
                            text = pages.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .offset(
                                    x = 0.dp,
                                    y = if (showContent)
                                        titleOffset.value
                                    else (-10).dp,
                                )
                                .alpha(
                                    if (showContent)
                                        titleAlpha.value
                                    else 0f,
                                )
                                .padding(top = 24.dp)
                                .padding(horizontal = 48.dp)
                                .defaultMinSize(minHeight = 68.dp),
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                color = colorResource(id = R.color.gray_01),
                                fontSize = 24.sp,
                                fontWeight = FontWeight(600),
                                textAlign = TextAlign.Center,
                                letterSpacing = 0.24.sp,
                                lineHeight = 33.6.sp
                            )
                        )

                        // The description starts at 1000ms, after the title's 500ms delay plus
                        // 500ms duration, so it appears only once the title has finished.
                        val descAlpah = animateFloatAsState(
                            targetValue = if (showContent) 1f else 0f,
                            label = "descAlpah",
                            animationSpec = tween(
                                durationMillis = if (showContent) 500 else 0,
                                delayMillis = if (showContent) 1000 else 0,
                            )
                        )

                        // Slides the description down from -10dp in step with descAlpah.
                        val descOffset = animateDpAsState(
                            targetValue = if (showContent) 0.dp else (-10).dp,
                            label = "descOffset",
                            animationSpec = tween(
                                durationMillis = if (showContent) 500 else 0,
                                delayMillis = if (showContent) 1000 else 0,
                            )
                        )

                        // Laid out like the title, but with 8dp top padding and a smaller, lighter
                        // style.
                        Text(
                            text = pages.description,
                            modifier = Modifier
                                .fillMaxWidth()
                                .offset(
                                    x = 0.dp,
                                    y = if (showContent)
                                        descOffset.value
                                    else (-10).dp
                                )
                                .alpha(
                                    if (showContent)
                                        descAlpah.value
                                    else 0f
                                )
                                .padding(top = 8.dp)
                                .padding(horizontal = 48.dp)
                                .defaultMinSize(minHeight = 68.dp),
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                color = colorResource(id = R.color.gray_01),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(400),
                                textAlign = TextAlign.Center,
                                letterSpacing = 0.48.sp,
                                lineHeight = 22.4.sp,

                            )
                        )

                    }

                    // The button is last in the stagger, starting at 1500ms. Counting the 150ms
                    // wait in the effect below, it is fully visible about 2150ms after a new page
                    // arrives: image at 150 to 650, title at 650 to 1150, description at 1150 to
                    // 1650, button at 1650 to 2150.
                    val btnAlpah = animateFloatAsState(
                        targetValue = if (showContent) 1f else 0f,
                        label = "btnAlpah",
                        animationSpec = tween(
                            durationMillis = if (showContent) 500 else 0,
                            delayMillis = if (showContent) 1500 else 0,
                        )
                    )

                    // Same -10dp to 0 slide as the title and description, on the button's 1500ms
                    // delay.
                    val btnOffset = animateDpAsState(
                        targetValue = if (showContent) 0.dp else (-10).dp,
                        label = "btnOffset",
                        animationSpec = tween(
                            durationMillis = if (showContent) 500 else 0,
                            delayMillis = if (showContent) 1500 else 0,
                        )
                    )
                    // The last page gets a filled button with the done label. Earlier pages get a
                    // transparent, outlined button with an arrow. Both call onIntroNext, the same
                    // call a tap on the column makes.
                    if (uiState.isLastPage) {
                        Button(
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .offset(
                                    y = if (showContent)
                                        btnOffset.value
                                    else (-10).dp
                                )
                                .alpha(
                                    if (showContent)
                                        btnAlpah.value
                                    else 0f
                                )
                                .padding(top = 32.dp)
                                .defaultMinSize(minHeight = 56.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.gray_01)
                            ),
                            shape = CircleShape,
                            onClick = { viewModel.onIntroNext() },
                            contentPadding = PaddingValues(horizontal = 32.dp, vertical = 16.dp),
                            content = doneButtonLambda()
                        )
                    } else {
                        // Transparent container with a 1dp gray_01 border, so only the outline and
                        // the arrow icon show over the background image.
                        Button(
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .offset(
                                    y = if (showContent)
                                        btnOffset.value
                                    else (-10).dp
                                )
                                .alpha(
                                    if (showContent)
                                        btnAlpah.value
                                    else 0f
                                )
                                .padding(top = 32.dp)
                                .defaultMinSize(minHeight = 56.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Transparent,
                            ),
                            shape = CircleShape,
                            onClick = { viewModel.onIntroNext() },
                            border = BorderStroke(
                                width = 1.dp,
                                color = colorResource(R.color.gray_01)
                            ),
                            contentPadding = PaddingValues(horizontal = 32.dp, vertical = 16.dp),
                            content = arrowIconLambda()
                        )
                    }

                    // Reserves 100dp under the button, keeping the intro content clear of the
                    // bottom edge, since this branch does not apply innerPadding.
                    Spacer(modifier = Modifier.height(100.dp))

                    // Shares the pages key with the remember above, so for each new page the flag
                    // starts false and this toggle sets it to true. The 150ms wait lets the hidden
                    // state be composed before the staggered animations start.
                    LaunchedEffect(key1 = pages) {
                        delay(timeMillis = 150)
                        showContent = !showContent
                    }
                }
            } else {
                // Step layout used whenever pages is null. Only its top and bottom insets come
                // from innerPadding.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            top = innerPadding.calculateTopPadding(),
                            bottom = innerPadding.calculateBottomPadding()
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // progress is passed straight to the indicator, which draws it as a fraction
                    // of the track's full width.
                    if (uiState.showProgress) {
                        LinearProgressIndicator(
                            progress = uiState.progress,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(all = 24.dp),
                            color = colorResource(R.color.pbdgreen_04),
                            trackColor = colorResource(R.color.bg_03),
                            strokeCap = StrokeCap.Round
                        )
                    }
                    // The gap under the title depends on what follows. On a PersonalityIntroState
                    // page it is always 8dp. Otherwise it is 24dp when there is no subtitle and
                    // 8dp when there is one, since the subtitle brings its own 24dp bottom
                    // padding.
                    if (uiState.title.isNotEmpty()) {
                        Text(
                            text = uiState.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    start = 24.dp,
                                    top = 24.dp,
                                    end = 24.dp,
                                    bottom =
                                    if (uiState.pageState is PersonalityIntroState) 8.dp else
                                        if (uiState.subtitle.isNullOrEmpty()) 24.dp else 8.dp
                                ),
                            color = colorResource(R.color.gray_02),
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 24.sp,
                            lineHeight = 36.sp
                        )
                    }
                    // Drawn only when non-empty. It has no top padding because the title above
                    // already provides the gap.
                    if (uiState.subtitle.isNotEmpty()) {
                        Text(
                            text = uiState.subtitle,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 24.dp),
                            color = colorResource(R.color.gray_04),
                            fontWeight = FontWeight.Normal,
                            fontSize = 16.sp
                        )
                    }

                    // weight(1f) gives the step page all height between the header texts and the
                    // bottom bar. Because this is a Box, the load overlay composed after the page
                    // is drawn on top of it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .align(Alignment.CenterHorizontally),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Picks the page by the runtime type of pageState. A null or unmatched
                        // state leaves the area empty, and each page receives its handler objects
                        // built from the view model or activity.
                        when (val state: UiState? = uiState.pageState) {
                            is NameState ->
                                NamePage(viewModel = viewModel, uiState = uiState, nameState = state)
                            is BirthState ->
                                BirthPage(viewModel = viewModel, uiState = uiState, birthState = state)
                            is GenderState ->
                                GenderPage(
                                    model = viewModel,
                                    uiState = uiState,
                                    genderState = state,
                                    onClick = GenderSelectedTracker(viewModel),
                                    onIrlClick = PreferGenderSelectedTracker(viewModel),
                                )
                            is ProfilePhotoState ->
                                AvatarPage(mbtiState = MbtiState(emptyList()), onClick = ActivityLauncherAction(activity))
                            is MbtiState ->
                                MbtiPage(
                                    viewModel = viewModel,
                                    uiState = uiState,
                                    mbtiState = state,
                                    onClick = MbtiSelectedHandler(viewModel),
                                )
                            is PersonalityIntroState ->
                                state.personalityIntroData?.let { PersonalityIntroPage(data = it) }
                            is BubbleMessageState ->
                                BubblePager(
                                    maxLength = state.config.maxMessageLength,
                                    placeholder = state.config.placeholder,
                                    onTextChanged = NameChangedHandler(viewModel),
                                    onSubmit = NameChangedWithRefresh(viewModel, activity),
                                    onRequestGoNext = ViewModelLoadAction(viewModel),
                                )
                            is CategoryState ->
                                CategoryPage(
                                    viewModel = viewModel,
                                    uiState = uiState,
                                    categoryState = state,
                                    onClick = CategorySelectedHandler(viewModel),
                                )
                            is SubcategoryState ->
                                SubcategoryPage(
                                    viewModel = viewModel,
                                    uiState = state,
                                    subcategoryState = state,
                                    onClick = SubcategorySelectedHandler(viewModel),
                                )
                            is ActivityLauncherState ->
                                LaunchedEffect(state) { activity.onActivityLauncherEvent(event = state) }
                            is LoadingPageState ->
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize(),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    when (state.loadState) {
                                        // Loading, empty and error views here belong to the
                                        // LoadingPageState page itself, separate from the
                                        // screen-wide uiState.loadState overlay below.
                                        LoadState.LOADING ->
                                            CpLoadingView(
                                                modifier = Modifier
                                                    .align(alignment = Alignment.Center),
                                                color = colorResource(id = R.color.gray_02)
                                            )
                                        LoadState.EMPTY ->
                                            CpEmptyView(
                                                modifier = Modifier
                                                    .align(alignment = Alignment.Center),
                                            )
                                        // Retrying from this view goes through
                                        // ViewModelResetAction, whereas the screen-wide error
                                        // overlay below calls retryLoad.
                                        LoadState.ERROR -> {
                                            CpErrorView(
                                                modifier = Modifier
                                                    .align(alignment = Alignment.Center),
                                                onErrorClick = ViewModelResetAction(viewModel)
                                            )
                                        }
                                        else -> {}
                                    }
                                }
                            else -> {}
                        }
                        // Drawn after the page content, so the spinner or error view sits over
                        // whatever page is shown. Any other load state draws nothing.
                        when (uiState.loadState) {
                            LoadState.LOADING ->
                                CpLoadingView(
                                    modifier = Modifier
                                        .align(alignment = Alignment.Center),
                                    color = colorResource(
                                        id = R.color.gray_02
                                    )
                                )
                            // The error view's retry calls retryLoad on the view model directly.
                            LoadState.ERROR ->
                                CpErrorView(
                                    modifier = Modifier
                                        .align(alignment = Alignment.Center),
                                    onErrorClick = {
                                        viewModel.retryLoad()
                                    }
                                )
                            else -> {}
                        }
                    }

                    // The bottom bar is composed only when there is a back or a next control to
                    // show. A skip action alone does not make it appear.
                    if (uiState.showBack || uiState.nextButton.visible) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .requiredSizeIn(minHeight = 56.dp)
                                .offset(y = ChannelOffsets.bottomInset(-bottomInset))
                                .padding(horizontal = 24.dp, vertical = 16.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // A skip action takes the start slot in place of the back button. When
                            // both skipAction and showBack are set, only the skip text is shown.
                            val skipAction: SkipAction? = uiState.skipAction
                            if (skipAction != null) {
                                Text(
                                    text = skipAction.text,
                                    modifier = Modifier
                                        .then(
                                            Modifier
                                                .clickable(
                                                    onClick = { viewModel.onActionClick(activity, skipAction) }
                                                )
                                                .padding(horizontal = 24.dp, vertical = 18.dp)
                                        ),
                                    style = TextStyle(
                                        color = skipAction.color,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight(600),
                                        textAlign = TextAlign.Right,
                                        letterSpacing = 0.48.sp,
                                        lineHeight = 22.4.sp
                                    )
                                )
                            } else if (uiState.showBack) {
                                // A 56dp outlined circle holding only the back arrow. Its click
                                // calls resetAction, the same call a tap on the intro background
                                // makes.
                                Button(
                                    modifier = Modifier
                                        .size(56.dp),
                                    colors = ButtonDefaults
                                        .buttonColors(
                                            containerColor = Color.Transparent,
                                            contentColor = Color.Transparent,
                                        ),
                                    shape = RoundedCornerShape(28.dp),
                                    onClick = { viewModel.resetAction() },
                                    border = BorderStroke(
                                        width = 1.dp,
                                        color = colorResource(R.color.gray_03)
                                    ),
                                    contentPadding = PaddingValues(
                                        horizontal = 0.dp,
                                        vertical = 0.dp
                                    ),
                                    content = backIconLambda()
                                )
                            }
                            // Aligned to the top end of the bar, so it sits opposite the skip or
                            // back control in the same row.
                            if (uiState.nextButton.visible) {
                                // When disabled, the button is drawn at 30% alpha with gray_03
                                // container and border. When enabled, the colours come from
                                // nextButton.backgroundColor and borderColor at full alpha. The
                                // click goes to continueOnboarding with the activity.
                                Button(
                                    modifier = Modifier
                                        .requiredHeight(56.dp)
                                        .requiredWidthIn(min = 68.dp)
                                        .align(Alignment.TopEnd)
                                        .alpha(
                                            if (uiState.nextButton
                                                    .enabled
                                            ) 1.0f else 0.30f
                                        ),
                                    colors = ButtonDefaults
                                        .buttonColors(
                                            containerColor = if (uiState.nextButton
                                                    .enabled
                                            ) Color(uiState.nextButton.backgroundColor) else colorResource(R.color.gray_03),
                                            contentColor = Color.Transparent,
                                        ),
                                    shape = RoundedCornerShape(28.dp),
                                    onClick = { viewModel.continueOnboarding(activity) },
                                    enabled = uiState.nextButton.enabled,
                                    border = BorderStroke(
                                        width = 1.dp,
                                        color = if (uiState.nextButton
                                                .enabled
                                        ) Color(uiState.nextButton.borderColor) else colorResource(R.color.gray_03)
                                    ),
                                    contentPadding = PaddingValues(
                                        horizontal = 16.dp,
                                        vertical = 0.dp
                                    ),
                                    content = { with(ButtonRowContent(uiState)) { invoke() } }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Loads the images of every intro page into [imageLoader]'s caches, so paging through the intro
 * shows them at once; the requests end with [lifecycleOwner].
 */
private fun preloadPagesImages(
    uiState: unnamed.OnboardingUIState,
    imageLoader: coil.ImageLoader,
    context: Context,
    lifecycleOwner: LifecycleOwner,
) {
    // A null preloadKey preloads nothing. Each page queues two requests, its image and its
    // background image, so three pages give six requests. Each request is tied to lifecycleOwner.
    uiState.preloadKey.orEmpty().forEach { page ->
        listOf(page.image.picURL, page.backgroundImage.picURL).forEach { url ->
            imageLoader.enqueue(coil.request.ImageRequest.Builder(context).data(url).lifecycle(lifecycleOwner).build())
        }
    }
}

/** The label of the last intro page's button. */
private fun doneButtonLambda(): @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text(
        text = androidx.compose.ui.res.stringResource(R.string.onboarding_pre_pagers_done),
        color = colorResource(R.color.gray_06),
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/** The arrow of the other intro pages' button. */
private fun arrowIconLambda(): @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    androidx.compose.material3.Icon(
        painter = androidx.compose.ui.res.painterResource(R.drawable.ic_arrow_right),
        contentDescription = "next",
        modifier = Modifier.size(24.dp),
        tint = colorResource(R.color.gray_01)
    )
}

/** The arrow of a step's back button. */
private fun backIconLambda(): @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    androidx.compose.material3.Icon(
        painter = androidx.compose.ui.res.painterResource(R.drawable.ic_back_arrow),
        contentDescription = "back",
        modifier = Modifier.size(24.dp),
        tint = colorResource(R.color.gray_02)
    )
}
