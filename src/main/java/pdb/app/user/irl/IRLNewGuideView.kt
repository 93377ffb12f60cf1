package pdb.app.user.irl

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.mutableStateListOf
import androidx.viewpager2.widget.ViewPager2
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.user.databinding.ItemIrlGuideBinding
import pdb.app.wording.R
import unnamed.OnItemClickListener
import unnamed.removeFromParent
import unnamed.withAlpha

/**
 * Full-screen dimmed overlay that steps the user through a fixed sequence of guide pages in a
 * ViewPager2 and removes itself after the last page's action is tapped.
 */
class IRLNewGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * One guide page: the Lottie animation to loop, the headline, and the label of the button that
     * advances or finishes.
     */
    data class Pager(
        val id: String,
        val lottieName: String,
        val title: String,
        val actionName: String,
    )

    class Adapter(
    ) : BaseAdapter<Pager>() {
        /**
         * Holds one page view; the animation is configured once here and only swapped and
         * restarted on each bind.
         */
        class ViewHolder(
            private val binding: ItemIrlGuideBinding,
            private val adapter: Adapter,
        ) : BaseViewHolder<Pager>(binding.root, adapter) {
            // ----------------------------------------------------------------------
            // Lifecycle
            // ----------------------------------------------------------------------

            init {
                // Registers the action text with the base holder's click handling; in this view
                // the adapter's callback is NextClickListener.
                bindClick(binding.tvAction)
                // Loops each page's animation endlessly from the start until the page is rebound.
                binding.lottieView.repeatCount = ValueAnimator.INFINITE
                binding.lottieView.repeatMode = ValueAnimator.RESTART
            }

            // ----------------------------------------------------------------------
            // Overrides of ViewHolder
            // ----------------------------------------------------------------------

            override fun bindDataWithPayloads(data: Pager, pos: Int, payloads: List<Any>?) {
                // Loads the animation by asset name and starts it on every bind, so a recycled
                // holder never shows the previous page's animation.
                binding.lottieView.setAnimation(data.lottieName)
                binding.lottieView.playAnimation()
                binding.tvTitle.text = data.title
                binding.tvAction.text = data.actionName
            }
        }

        // ----------------------------------------------------------------------
        // Overrides of BaseAdapter
        // ----------------------------------------------------------------------

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Pager> {
            // Inflated without attaching, as the pager attaches the page itself.
            val binding = ItemIrlGuideBinding.inflate(requireLayoutInflater(), parent, false)
            return ViewHolder(binding, this)
        }
    }

    /**
     * Moves to the following page on each action tap, or finishes the guide when no page follows.
     */
    class NextClickListener(
        private val pager: ViewPager2,
        private val guideView: IRLNewGuideView,
    ) : OnItemClickListener {
        override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
            val next = pager.currentItem + 1
            // With two pages: on page 0, next = 1 < 2, so the pager moves to page 1; on page 1,
            // next = 2 ≥ 2, so completion fires.
            if (next >= guideView.items.size) {
                guideView.onCompleted?.invoke()
                // onCompleted runs first, while the overlay is still attached, then the overlay
                // detaches itself.
                guideView.removeFromParent()
            } else {
                pager.currentItem = next
            }
        }
    }

    // ----------------------------------------------------------------------
    // Properties
    // ----------------------------------------------------------------------

    private val items = mutableStateListOf(
        Pager(
            id = "doubleTab",
            lottieName = "doubletap.json",
            title = context.getString(R.string.irl_double_tab_react),
            actionName = context.getString(R.string.common_next),
        ),
        Pager(
            id = "done",
            lottieName = "swipeup.json",
            title = context.getString(R.string.irl_swipe_up_to_skip),
            actionName = context.getString(R.string.common_got_it),
        ),
    )

    /**
     * Called when the last page's action is tapped; when null, the overlay just removes itself.
     */
    var onCompleted: (() -> Unit)? = null

    // ----------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------

    init {
        // Black at 60% alpha, so the screen behind stays visible but dimmed.
        setBackgroundColor(Color.BLACK.withAlpha(0.6f))
        // Setting a listener makes the overlay clickable, so taps outside the pager stop here
        // instead of reaching views underneath.
        setOnClickListener(::onRootClick)
        val pager = ViewPager2(context)
        // Swiping is disabled, so pages change only through the action button.
        pager.isUserInputEnabled = false
        addView(
            pager,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            },
        )
        val adapter = Adapter().apply {
            // NextClickListener measures progress against this view's items, so the adapter must
            // hold the same pages in the same order.
            replaceAll(items)
            callback = NextClickListener(pager, this@IRLNewGuideView)
        }
        pager.adapter = adapter
    }

    // ----------------------------------------------------------------------
    // Event Listeners
    // ----------------------------------------------------------------------

    private fun onRootClick(view: View) {
        // Consume event.
    }
}
