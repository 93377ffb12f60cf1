/*
 * Waits four seconds, fades the wrapper out, then removes it from its parent 300 ms later, about
 * 4.3 s in all.
 */
package pdb.app.user.profile

import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.fadeOut
import unnamed.removeFromParent

internal class WrapperHideCoroutine(private val wrapper: FrameLayout):
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // delay is cancellable, so cancelling the scope during either wait leaves the wrapper
        // attached.
        delay(4000)
        wrapper.fadeOut()
        delay(300)
        wrapper.removeFromParent()
    }
}
