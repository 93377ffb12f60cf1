/*
 * Dismisses a wrapper on a timer: it waits four seconds, fades the wrapper out, then removes it
 * from its parent.
 */
package pdb.app.community

import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.fadeOut
import unnamed.removeFromParent

class WrapperHideTimer(private val wrapper: FrameLayout) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(4000) // 4s 延迟
        wrapper.fadeOut()
        // Removal comes 4.3 s after the start, once the fade has had time to finish.
        delay(300) // 0.3s 退出动画
        wrapper.removeFromParent()
    }
}
