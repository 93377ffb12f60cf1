/*
 * Inflates a user-info card into itself, draws the online badge and cover as circles, and rounds
 * its own top corners by 24dp. Taps on the info area open the user page and log an analytics
 * event, but only while uid holds a value. The view also provides a coroutineScope that is
 * cancelled on detach and replaced by a fresh one on every attach. This lets work launched by
 * callers stop together with the view's window attachment.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.user.R.layout
import pdb.app.user.databinding.ViewPlayerUserInfoBinding
import unnamed.Analytics3
import unnamed.ColorUtils2
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineTop
import unnamed.dp
import unnamed.defaultCoroutineContext
import unnamed.getColorCompat
import unnamed.randomUuid

/**
 * Acts as its own LifecycleOwner: attaching to a window moves it to STARTED, detaching moves it to
 * CREATED.
 */
class PlayerUserInfoView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : ConstraintLayout(
    context,
    attributeSet,
    style
), LifecycleOwner {
    /**
     * Assigned in the first init block. The second init block depends on it and must stay after
     * that one.
     */
    internal val binding: ViewPlayerUserInfoBinding

    init {
        LayoutInflater.from(context).inflate(layout.view_player_user_info, this, true)
        binding = ViewPlayerUserInfoBinding.bind(this)
    }

    /**
     * Reads lifecycleRegistry on each access. That field is initialised later, in declaration
     * order, so lifecycle must not be read from the first init block.
     */
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private var uid: String? = null

    /**
     * A new registry starts in INITIALIZED. ON_START moves it through CREATED to STARTED, and
     * ON_STOP brings it back to CREATED.
     */
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    /**
     * Null before the first attach. After a detach it still refers to the cancelled scope until
     * the next attach replaces it.
     */
    var coroutineScope: CoroutineScope? = null
        private set
    var source: Any? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Cancels any scope left from an earlier attach before a fresh one replaces it, so at most
        // one live scope exists.
        coroutineScope?.cancel()
        coroutineScope = CoroutineScopeHolder()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Cancelling stops every coroutine launched in this scope when the view leaves its window.
        coroutineScope?.cancel()
    }

    fun setupClickListener(clickListener: OnClickListener) {
        binding.clickTarget.setOnClickListener(clickListener)
    }

    init {
        binding.tvOnline.clipToCircle()
        binding.tvOnline.setBackgroundColor(
            ColorUtils2.withAlpha(
                context.getColorCompat(R.color.other_online),
                0.1f
            )
        )
        binding.ivUserCover.clipToCircle()
        clipToRoundedOutlineTop(24.dp.toFloat())
        // Does nothing while uid is null. Otherwise it routes to that user and tracks a
        // meetUserClick event carrying the same id.
        binding.userInfoArea.setOnClickListener {
            uid?.let {
                Router.toUser(userId = it)
                Analytics3.track("meetUserClick") {
                    putString("uid", it)
                }
            }
        }
    }

    /**
     * Each instance gets a random name and its own SupervisorJob, so one failing child does not
     * cancel its siblings. It runs on Main.immediate. The elements from defaultCoroutineContext
     * are added last, so any with the same key replace the earlier ones.
     */
    internal class CoroutineScopeHolder : CoroutineScope {
        override val coroutineContext: CoroutineContext = CoroutineName(
            name = randomUuid()
        ) + SupervisorJob() + Dispatchers.Main.immediate + defaultCoroutineContext()
    }
}
