/*
 * Inflates a match-info layout over a gradient and wires two click targets. One opens the
 * personality's jump link or its personality page; the other opens the user's page. The click
 * handlers read personality and userItem at click time, so callers can swap those fields without
 * rebinding listeners. A new UserMatchScope replaces coroutineScope on every attach and is
 * cancelled on detach. That makes the scope null before the first attach and leaves it cancelled
 * after a detach. The view itself never consumes touch events.
 */
package pdb.app.user.irl

import android.animation.ValueAnimator.INFINITE
import android.animation.ValueAnimator.RESTART
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import pdb.app.base.router.Router
import pdb.app.blur.FastBlurEffect
import pdb.app.repo.Personality
import pdb.app.repo.user.UserItem
import pdb.app.user.R
import pdb.app.user.databinding.ViewStoryMatchInfoBinding
import unnamed.clipToCircle
import unnamed.dp
import unnamed.track

/**
 * Serves as its own lifecycle owner. It is CREATED on construction, STARTED on attach and
 * CREATED again on detach.
 */
class UserMatchView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleRes), LifecycleOwner {
    /**
     * Bound only after inflation has added the layout to this view.
     */
    private val binding: ViewStoryMatchInfoBinding
    private val lifecycleRegistry = LifecycleRegistry(this)
    var coroutineScope: CoroutineScope? = null
        private set
    var source: Any? = null
    var userItem: UserItem? = null

    var personality: Personality? = null

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    init {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        LayoutInflater.from(context).inflate(R.layout.view_story_match_info, this, true)
        setBackgroundResource(R.drawable.gradient_profile_bottom)
        binding = ViewStoryMatchInfoBinding.bind(this)
        binding.l.disableTouch = true
        this.binding.root.minimumHeight = 120.dp

        binding.i.clipToCircle()
        binding.m.clipToCircle()
        binding.n.repeatMode = RESTART
        binding.n.repeatCount = INFINITE
        listOf(binding.e, binding.d, binding.f, binding.c).forEach {
            it.clipToCircle()
            it.setVisualEffect(FastBlurEffect())
            it.setSampleSize(6f)
        }
        // A non-empty jumpLink takes priority and is routed as a URI without tracking. Otherwise a
        // non-null personality id opens its page and logs meetMbtiClick. A null personality does
        // nothing.
        binding.m.setOnClickListener {
            if (!personality?.jumpLink.isNullOrEmpty()) {
                Router.tryRoute(Uri.parse(personality?.jumpLink))
            } else {
                personality?.id?.let {
                    pdb.app.base.router.Router.toPersonality(it, null)
                    track("meetMbtiClick")
                }
            }
        }
        // A null userItem or null id leaves the handler early, so neither routing nor tracking
        // happens.
        binding.j.setOnClickListener {
            userItem?.let {
                pdb.app.base.router.Router.toUser(
                    userId = it.id ?: return@setOnClickListener,
                    flag = 1
                )
                track("meetUserClick") {
                    putString("uid", it.id)
                }
            }
        }
    }

    /**
     * Only the setter touches the view, so until it is first assigned the visibility is whatever
     * the layout declares.
     */
    var goToVisible: Boolean = true
        set(value) {
            field = value
            binding.j.isVisible = value
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Cancelling an already-cancelled scope has no effect. The new scope means work launched
        // after a reattach can run again.
        coroutineScope?.cancel()
        coroutineScope = UserMatchScope()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // The field is not cleared. Until the next attach, callers see a cancelled scope in which
        // new coroutines won't run.
        coroutineScope?.cancel()
    }

    /**
     * Returning false lets touches fall through to views beneath. Children still receive their own
     * clicks through normal dispatch.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
