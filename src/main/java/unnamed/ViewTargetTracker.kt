/*
 * Ties an image request to one view by holding its current target, a job that clears the request
 * delegate, and the delegate itself, and by listening for attach and detach. Detaching disposes
 * the delegate. Reattaching restarts it and sets attached, which lets getOrCreateTarget reuse the
 * existing target on the main thread instead of building a new one.
 */
package unnamed

import android.view.View
import coil.request.ViewTargetRequestDelegate
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ViewTargetTracker(
    @JvmField val view: View,
) : View.OnAttachStateChangeListener {
    @JvmField
    var job: Job? = null
    @JvmField
    var target: ViewTarget? = null
    @JvmField
    var requestDelegate: ViewTargetRequestDelegate? = null

    @JvmField
    var attached = false

    @Synchronized
    fun reset() {
        job?.cancel()
        // Clearing is posted to the main thread; the immediate dispatcher runs it in place when
        // already on main.
        job = GlobalScope.launch(Dispatchers.Main.immediate) {
            this@ViewTargetTracker.setRequestDelegate(null)
        }

        target = null
    }

    @Synchronized
    fun getOrCreateTarget(scope: Deferred<*>): ViewTarget {
        val target = target
        if (target != null && isMainThread() && attached) {
            // Reuse the current target when a request restarts on the main thread.
            attached = false
            target.job = scope
            return target
        }

        // Create a new target.
        job?.cancel()
        job = null

        return ViewTarget(view, scope).also { this.target = it }
    }

    fun setRequestDelegate(requestDelegate: ViewTargetRequestDelegate?) {
        // The previous delegate is always disposed, so passing null disposes without replacing.
        this.requestDelegate?.dispose()
        this.requestDelegate = requestDelegate
    }

    override fun onViewAttachedToWindow(v: View) {
        val requestDelegate = requestDelegate ?: return
        attached = true
        // Restart any requests that were dispose()'d in onDetachedFromWindow.
        requestDelegate.restart()
    }

    override fun onViewDetachedFromWindow(v: View) {
        requestDelegate?.dispose()
    }
}
