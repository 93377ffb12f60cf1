package unnamed

import android.content.res.Configuration
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.createRippleModifierNode
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.unit.Dp

/**
 * The app's Compose theme: Material colours that follow the system's light or dark mode.
 * `AppTheme { ... }` wraps content in it.
 */
object AppTheme {

    /** True when the application runs in night mode. */
    fun isDark(): Boolean {
        val uiMode = AppContext.get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return uiMode == Configuration.UI_MODE_NIGHT_YES
    }

    @Composable
    operator fun invoke(content: @Composable () -> Unit) {
        MaterialTheme(
            colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(),
        ) {
            // material3 1.2.1 puts an Indication-only ripple in LocalIndication, which the
            // clickable of Compose 1.11 refuses; clicks get a node-based ripple instead.
            CompositionLocalProvider(LocalIndication provides Ripple, content = content)
        }
    }

    private object Ripple : IndicationNodeFactory {
        override fun create(interactionSource: InteractionSource): DelegatableNode =
            createRippleModifierNode(interactionSource, true, Dp.Unspecified, { Color.Gray }, { RippleAlpha(0.16f, 0.1f, 0.08f, 0.1f) })

        override fun equals(other: Any?): Boolean = other === this

        override fun hashCode(): Int = 0
    }

    /** The theme with no content of its own, for a ComposeView whose content is set later. */
    val theme: @Composable () -> Unit = { AppTheme {} }
}
