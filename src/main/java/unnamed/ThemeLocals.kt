/*
 * Supplies a default color scheme through a Compose CompositionLocal and exposes it under two
 * alias objects, which share the same local.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * This dark scheme is what readers get when no provider above them supplies ColorsSchema. Because
 * compositionLocalOf is used, only readers of the value recompose when a provided value changes.
 */
val LocalColors = compositionLocalOf<ColorsSchema> { ColorsSchema(
    bgColor = Color(0xFF06080C),
    primaryTextColor = Color(0xE5FFFFFF),
    primaryTextBgColor = Color(0x99FFFFFF),
    hintTextColor = Color(0xFFB8CBEE),
    secondaryTextColor = Color(0xFF77D4A8),
    secondaryHintColor = Color(0xFF60C595),
    accentPremiumColor = Color(0xFFF7D777),
    accentTextColor = Color(0xFFB893E5),
    onPrimaryColor = Color(0xFF07080D),
    secondaryHintBg = Color(0xFF15171F),
    noActiveColor = Color(0xFF8AC1E6),
    highlightTextColor = Color(0xFFF7D777),
    actionColor = Color(0xFFB893E5),
    actionTextColor = Color(0xFF06080C),
    bg01 = Color(0xFF15171F),
    planColor = Color(0xFF8AC1E6),
    wonderColor = Color(0xFFB893E5),
    storyColor = Color(0xFFF08DB0),
    groupColor = Color(0xFF77D4A8)
 )}

/** [LocalColors] under the names the subconscious screen reads it by. */
object ThemeLocals {
    /**
     * This is the same LocalColors object, so a value provided through any alias reaches every
     * reader.
     */
    val localColors = LocalColors
    val current: ColorsSchema
        /**
         * Reads the nearest provided ColorsSchema, or the default above when there is none.
         */
        @Composable @ReadOnlyComposable get() = LocalColors.current
}

/** [LocalColors] under the names the subconscious screen's pages read it by. */
object ThemeLocals2 {
    val colors = LocalColors
    val current: ColorsSchema
        @Composable @ReadOnlyComposable get() = LocalColors.current
}
