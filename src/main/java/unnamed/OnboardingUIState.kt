package unnamed

import android.net.Uri
import androidx.compose.ui.text.AnnotatedString
import pdb.app.onboarding.api.Pages

/**
 * loadState defaults to NONE and the pre-pager fields to empty, so a plain step needs only the
 * seven leading values.
 */
data class OnboardingUIState(
    val pageState: PageState2,
    val stepProgress: Float,
    val stepTitle: AnnotatedString,
    val stepDesc: AnnotatedString,
    val showBack: Boolean,
    val showSkip: SkipAction?,
    val nextAction: NextAction,
    val loadState: LoadState2 = LoadState2.NONE,
    val irlVideoUri: Uri? = null,
    val prePagers: List<Pages>? = null,
    val currentPrePager: Pages? = null,
    val isLastPrePager: Boolean = false,
    val prePagerIndex: Int = 0,
    val showIndicator: Boolean = true
)
