package pdb.app.compose

import android.content.Context
import android.util.AttributeSet
import androidx.compose.ui.platform.AbstractComposeView

/**
 * A View that shows the Compose content of Content(); subclasses only write Content().
 */
abstract class WrapperComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {
    companion object {
        /** Whether the Compose views are on; remote config's disableTestCompose turns it off. */
        @JvmField
        val settings = Settings()
    }

    class Settings {
        var isEnabled = true
    }
}
