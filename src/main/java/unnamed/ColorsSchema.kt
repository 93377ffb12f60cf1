package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Every colour is required, with no defaults, so each theme must set all of them.
 */
data class ColorsSchema(
    val bgColor: Color,
    val primaryTextColor: Color,
    val primaryTextBgColor: Color,
    val hintTextColor: Color,
    val secondaryTextColor: Color,
    val secondaryHintColor: Color,
    val accentPremiumColor: Color,
    val accentTextColor: Color,
    val onPrimaryColor: Color,
    val secondaryHintBg: Color,
    val noActiveColor: Color,
    val highlightTextColor: Color,
    val actionColor: Color,
    val actionTextColor: Color,
    val bg01: Color,
    val planColor: Color,
    val wonderColor: Color,
    val storyColor: Color,
    val groupColor: Color
)
