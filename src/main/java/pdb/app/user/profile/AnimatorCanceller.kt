/*
 * When invoked, cancels whatever animator the shared reference holds, and does nothing while the
 * reference is null.
 */
package pdb.app.user.profile

import android.animation.Animator
import kotlin.jvm.internal.Ref

class AnimatorCanceller(private val animation: Ref.ObjectRef<Animator?>) : () -> Unit {

    override fun invoke() {
        cancel()
    }

    fun cancel() {
        val animator = animation.element ?: return
        animator.cancel()
    }
}
