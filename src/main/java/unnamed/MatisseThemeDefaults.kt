/*
 * Wraps Compose content in a MaterialTheme whose color scheme follows the system dark-mode
 * setting, with fixed corner shapes and default typography. MatisseTheme picks the dark or light
 * base scheme and lets an optional ThemeColorProvider supply a replacement through E0. It falls
 * back to the base scheme when the provider is absent or E0 yields null. The schemes, shapes and
 * typography are file-level vals, built once and shared by every call.
 */
package unnamed

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import github.leavesczy.matisse.internal.theme.ThemeColorProvider

/**
 * Color roles not listed here keep the defaults of lightColorScheme.
 */
private val lightScheme = lightColorScheme(
    primary = Color(0xFF03A9F4),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFF03A9F4),
    onPrimaryContainer = Color(0xFFFFFFFF),
    secondary = Color(0xFFFFFFFF),
    onSecondary = Color(0xFF000000),
    secondaryContainer = Color(0xFFFFFFFF),
    onSecondaryContainer = Color(0xFF000000),
    background = Color(0xFFFFFFFF),
    onBackground = Color(0xFF000000),
    surface = Color(0xFF000000),
    onSurface = Color(0xFFFFFFFF),
    inverseSurface = Color(0xFF0F0F0F),
    inverseOnSurface = Color(0xFFFFFFFF),
    errorContainer = Color(0xFF000000),
    onErrorContainer = Color(0xFFFFFFFF)
)

private val darkScheme = darkColorScheme(
    primary = Color(0xFF03A9F4),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFF03A9F4),
    onPrimaryContainer = Color(0xFFFFFFFF),
    secondary = Color(0xFF0F0F0F),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFF2B2A34),
    onSecondaryContainer = Color(0xFFFFFFFF),
    background = Color(0xFF000000),
    onBackground = Color(0xFFFFFFFF),
    surface = Color(0xFF000000),
    onSurface = Color(0xFFFFFFFF),
    inverseSurface = Color(0xFF0F0F0F),
    inverseOnSurface = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFFFFFF),
    onErrorContainer = Color(0xFF000000)
)

/**
 * Only the small, medium and large slots are set; the other size slots keep the Shapes defaults.
 */
private val shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(12.dp)
)

private val typography = Typography()

@Composable
internal fun MatisseTheme(
    themeColorProvider: ThemeColorProvider? = null,
    content: @Composable () -> Unit
) {
    // Because the system setting is read inside composition, a dark-mode change recomposes this
    // function and picks the other scheme.
    val isDarkTheme = isSystemInDarkTheme()
    val colorScheme = if (isDarkTheme) {
        // Both branches pass true; only the base scheme differs. The ?: covers both a null
        // provider and a null result from E0.
        themeColorProvider?.E0(
            true, darkScheme
        ) ?: darkScheme
    } else {
        themeColorProvider?.E0(
            true, lightScheme
        ) ?: lightScheme
    }
    MaterialTheme(
        content = content,
        colorScheme = colorScheme,
        shapes = shapes,
        typography = typography
    )
}
