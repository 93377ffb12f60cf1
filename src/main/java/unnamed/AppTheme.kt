package unnamed

import android.content.res.Configuration
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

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
            content = content,
        )
    }

    /** The theme with no content of its own, for a ComposeView whose content is set later. */
    val theme: @Composable () -> Unit = { AppTheme {} }
}
