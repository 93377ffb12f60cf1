package unnamed

import androidx.compose.ui.graphics.Color

/**
 * The "skip" text of an onboarding step.
 */
data class SkipOption(val text: String, val color: Color)
