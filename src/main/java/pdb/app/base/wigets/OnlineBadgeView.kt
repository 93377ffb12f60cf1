/*
 * A text view that fades in or out according to one flag shared by every badge. Each instance is
 * its own lifecycle owner: attaching moves it to started and begins observing the flag, and
 * detaching moves it to stopped and drops the observer, so updates only reach badges that are on
 * screen.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData

class OnlineBadgeView: PBDTextView, LifecycleOwner {

    companion object {
        /**
         * Shared by all badges, so one change hides or shows every attached badge at once; it
         * starts as true.
         */
        val visibilityLiveData = MutableLiveData(true)
    }

    private val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Observing while started delivers the current value straight away, so a badge attached
        // while the flag is false starts hidden.
        visibilityLiveData.observe(this) { visible ->
            alpha = if (visible == true) {
                1f
            } else {
                0f
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Removing the observer registered on attach stops updates to a detached view; it is
        // registered again on the next attach.
        visibilityLiveData.removeObservers(this)
    }

}
