package unnamed

import android.view.View
import android.view.Window
import androidx.annotation.ColorInt

/** Sets only the bottom padding, in pixels. */
fun View.setBottomPaddingPx(bottom: Int) = setPadding(paddingLeft, paddingTop, paddingRight, bottom)

/** Colors the navigation bar behind the app's sheets. */
fun Window.setAppNavBarColor(@ColorInt color: Int) {
    @Suppress("DEPRECATION")
    navigationBarColor = color
}
