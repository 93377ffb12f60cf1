/*
 * Holds what one onboarding step screen shows: page state, progress, title and description text,
 * the back, skip and next controls, load state, an optional video Uri and the pre-pager list with
 * its current page and position. The getters below keep no state of their own; each returns its
 * matching constructor field, so values set through copy() show up through them unchanged.
 */
package unnamed

import android.net.Uri
import androidx.compose.ui.text.AnnotatedString
import pdb.app.onboarding.api.Pages

data class OnboardingUIState(
    val pageState: UiState,
    val stepProgress: Float,
    val stepTitle: AnnotatedString,
    val stepDesc: AnnotatedString,
    val showBack: Boolean,
    val showSkip: SkipAction?,
    val nextAction: NextAction,
    val loadState: LoadState = LoadState.NONE,
    val irlVideoUri: Uri? = null,
    val prePagers: List<Pages>? = null,
    val currentPrePager: Pages? = null,
    val isLastPrePager: Boolean = false,
    val prePagerIndex: Int = 0,
    val showIndicator: Boolean = true
) {
    // The names the screen body reads.
    val fullScreenPage: Uri? get() = irlVideoUri
    val pages: Pages? get() = currentPrePager
    val preloadKey: List<Pages>? get() = prePagers
    val isLastPage: Boolean get() = isLastPrePager
    val showProgress: Boolean get() = showIndicator
    val progress: Float get() = stepProgress
    val title: AnnotatedString get() = stepTitle
    val subtitle: AnnotatedString get() = stepDesc
    val nextButton: NextAction get() = nextAction
    val skipAction: SkipAction? get() = showSkip
}
