/*
 * Cancels whatever animator the shared reference holds when invoked, and does nothing while it is
 * still null.
 */
package pdb.app.community

import android.animation.Animator
import kotlin.jvm.internal.Ref

class CancelAnimationAction(private val animation: Ref.ObjectRef<Animator?>) :
    () -> Unit {
    override fun invoke() {
        animation.element?.cancel()
    }
}
