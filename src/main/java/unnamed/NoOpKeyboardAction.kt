/*
 * A keyboard action that ignores its scope and does nothing.
 */
package unnamed

import androidx.compose.foundation.text.KeyboardActionScope

private val NoOpKeyboardAction = object : KeyboardActionScope.() -> Unit {
    override fun invoke(scope: KeyboardActionScope) {

    }

}
