/*
 * Shows a round online-users badge: a looping Lottie animation behind a blurred circular backdrop,
 * a circular stack of two cover images, and a count label below them. bind collects summaries from
 * OnlineUserApi on the lifecycle's coroutine scope. Each summary sets the view's visibility, the
 * user list, the count and happyBubble. With more than one user, a second coroutine swaps covers
 * every 1.5 seconds using the shared users list, currentIndex and the front/back image pair. Taps
 * on the covers or the count go to onClick first, and open OnlineUserDetailsActivity if it does
 * not return true.
 */
package pdb.app.profilebase.widgets

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectView
import pdb.app.profilebase.R
import pdb.app.profilebase.onlines.OnlineUserDetailsActivity
import pdb.app.repo.common.HappyBubble
import pdb.app.repo.user.OnlineUserSummaryData
import pdb.app.repo.user.UserItem
import unnamed.ApiProvider
import unnamed.CountFormatter
import unnamed.DensityUtils
import unnamed.GlideHolder
import unnamed.OnlineSource
import unnamed.OnlineUserApi
import unnamed.clipToCircle
import unnamed.clipToRoundedOutline
import unnamed.fadeIn
import unnamed.fetchSummary
import unnamed.getColorCompat
import unnamed.resetImage
import pdb.app.base.R as BaseR

class OnlineUsersView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : FrameLayout(context, attributeSet, style) {
    private val lottieView: LottieAnimationView = LottieAnimationView(context)

    private val coverView: PDBImageView = PDBImageView(context)
    private val nextCoverView: PDBImageView = PDBImageView(context)
    /**
     * frontImage and backImage trade roles on every loadCovers call. coverView starts as the front
     * because it is added to container after nextCoverView and so is drawn on top.
     */
    private var frontImage: PDBImageView = coverView
    private var backImage: PDBImageView = nextCoverView
    private val backdropView: BackdropVisualEffectView = BackdropVisualEffectView(context)

    private val countText: PBDTextView = PBDTextView(context)
    private val container = FrameLayout(context)
    /**
     * setUsers replaces this list as a whole, and the cycling coroutine reads it on every tick.
     */
    private val users: ArrayList<UserItem> = ArrayList()
    private var animator: Animator? = null
    /**
     * job runs the cover-cycling loop, while bindJob runs the summary collection; each is
     * cancelled before it is replaced.
     */
    private var job: Job? = null
    private var bindJob: Job? = null
    private var source: OnlineSource? = null
    private var sourceId: String? = null
    /**
     * This is the index in users of the cover treated as current. It is reset to 0 whenever
     * cycling restarts or a list of one user or none arrives.
     */
    private var currentIndex = 0
    var happyBubble: HappyBubble? = null
        private set
    /**
     * Returning true consumes the tap. A null callback or false lets the default action open the
     * details screen.
     */
    var onClick: (() -> Boolean)? = null

    var onVisibilityChanged: (() -> Unit)? = null

    init {
        lottieView.scaleType = ImageView.ScaleType.CENTER_CROP
        lottieView.adjustViewBounds = true
        lottieView.repeatCount = ValueAnimator.INFINITE
        lottieView.repeatMode = ValueAnimator.RESTART
        lottieView.setAnimation("online_members.json")
        lottieView.playAnimation()
        addView(lottieView, LayoutParams(DensityUtils.dpToPx(114), DensityUtils.dpToPx(114)))

        backdropView.setVisualEffect(FastBlurEffect())
        backdropView.setSampleSize(4f)
        backdropView.clipToCircle()
        val v =
            LayoutParams(DensityUtils.dpToPx(68), DensityUtils.dpToPx(68)).apply {
                gravity = Gravity.CENTER
            }
        addView(backdropView, v)

        coverView.scaleType = ImageView.ScaleType.CENTER_CROP
        coverView.adjustViewBounds = true
        nextCoverView.scaleType = ImageView.ScaleType.CENTER_CROP
        nextCoverView.adjustViewBounds = true
        // The order of these two addView calls sets which cover is drawn on top at first.
        container.addView(nextCoverView, LayoutParams(DensityUtils.dpToPx(60), DensityUtils.dpToPx(60)))
        container.addView(coverView, LayoutParams(DensityUtils.dpToPx(60), DensityUtils.dpToPx(60)))
        countText.textSize = 10f
        countText.setFontWeight(600)
        countText.setTextColor(context.getColorCompat(BaseR.color.gray_02))
        countText.compoundDrawablePadding = DensityUtils.dpToPx(4)
        countText.gravity = Gravity.CENTER
        countText.setPadding(DensityUtils.dpToPx(4), DensityUtils.dpToPx(2), DensityUtils.dpToPx(4), DensityUtils.dpToPx(2))
        countText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online_dot_6, 0, 0, 0)
        container.clipToCircle()
        addView(container, LayoutParams(DensityUtils.dpToPx(60), DensityUtils.dpToPx(60)).apply {
            gravity = Gravity.CENTER
        })

        countText.clipToRoundedOutline(DensityUtils.dpToPxF(8))
        // The raised Z and elevation let the badge sit above its sibling views and cast a shadow.
        countText.translationZ = DensityUtils.dpToPxF(4)
        countText.elevation = DensityUtils.dpToPxF(2)
        countText.setBackgroundResource(BaseR.color.content_bg)
        addView(
            countText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = DensityUtils.dpToPx(79)
                gravity = Gravity.CENTER_HORIZONTAL
            }
        )

        container.setOnClickListener {
            // The default action runs only after bind has set both source and sourceId; before
            // that the tap does nothing.
            if (onClick?.invoke() != true) {
                val source = this.source ?: return@setOnClickListener
                val sourceId = this.sourceId ?: return@setOnClickListener
                openDetails(source, sourceId)
            }
        }
        countText.setOnClickListener {
            if (onClick?.invoke() != true) {
                val source = this.source ?: return@setOnClickListener
                val sourceId = this.sourceId ?: return@setOnClickListener
                openDetails(source, sourceId)
            }
        }
    }

    /**
     * Both the summary collection and the cycling loop run in this lifecycle's coroutineScope, so
     * both end when that lifecycle is destroyed.
     */
    fun bind(source: OnlineSource, sourceId: String, lifecycle: Lifecycle) {
        this.source = source
        this.sourceId = sourceId

        bindJob?.cancel()
        bindJob = lifecycle.coroutineScope.launch {
            val api = ApiProvider.retrofit().create(OnlineUserApi::class.java)
            // collectLatest cancels work on an older summary as soon as a newer one arrives;
            // collection ends with the lifecycle's scope or when the view is bound again.
            api.fetchSummary(source, sourceId).collectLatest { summary ->
                bindSummary(summary, lifecycle)
            }
        }
    }

    /**
     * The current URL is loaded into the front image and the next URL into the back image. After
     * resetImage and fadeIn the two references are swapped, so the image just faded in becomes the
     * front for the next tick.
     */
    private fun loadCovers(
        currentCoverUrl: String?,
        nextCoverUrl: String?
    ) {
        GlideHolder.with(this).load(currentCoverUrl)
            .placeholder(BaseR.drawable.ic_default_avatar)
            .into(frontImage)
        GlideHolder.with(this).load(nextCoverUrl)
            .placeholder(BaseR.drawable.ic_default_avatar)
            .into(backImage)

        // For users A, B and C at index 0, the front view gets A and the back view gets B. B's
        // view is then faded in and becomes the front.
        frontImage.resetImage()
        backImage.fadeIn()
        val swap = frontImage
        frontImage = backImage
        backImage = swap
    }

    fun setUsers(list: List<UserItem>, lifecycle: Lifecycle) {
        users.clear()
        users.addAll(list)
        // The first cover always goes into coverView, even when nextCoverView is currently the
        // front. An empty list loads a null URL.
        GlideHolder.with(this).load(list.firstOrNull()?.coverUrl()).into(coverView)
        // A single user shows one static cover, so any running cycling loop is stopped.
        if (list.size > 1) {
            startCycling(lifecycle)
        } else {
            job?.cancel()
            currentIndex = 0
        }
    }

    private fun bindSummary(summary: OnlineUserSummaryData?, lifecycle: Lifecycle) {
        // A null summary or an empty user list hides the whole view. An empty, non-null summary
        // still goes on to clear the users and stop cycling.
        visibility = if (summary?.users.isNullOrEmpty()) GONE else VISIBLE
        if (summary == null) return
        setUsers(summary.users, lifecycle)
        setOnlineCount(summary.total)
        this.happyBubble = summary.bubble
    }

    private fun startCycling(lifecycle: Lifecycle) {
        // Cancelling the old loop and animator first keeps two loops from advancing the same
        // currentIndex.
        job?.cancel()
        animator?.cancel()

        currentIndex = 0

        job = lifecycle.coroutineScope.launch {
            while (isActive) { // 使用协程的 isActive
                delay(1500)
                // The loop ends on its own if the list has been emptied between ticks.
                if (users.isEmpty()) break
                // While the screen is paused or the view is detached, no covers change, but the
                // index below keeps advancing, so those users are skipped.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && isAttachedToWindow) {
                    val currentCoverUrl = users[currentIndex].coverUrl()
                    // after the last user, continue with the first one
                    var nextIndex = if (currentIndex + 1 >= users.size) 0 else currentIndex + 1
                    val nextCoverUrl = users.getOrNull(nextIndex)?.coverUrl()
                    loadCovers(currentCoverUrl, nextCoverUrl)
                }
                // With 3 users the index runs 0, 1, 2, 0, and so on.
                currentIndex += 1
                if (currentIndex >= users.size) {
                    currentIndex = 0
                }
            }
        }
    }

    private fun openDetails(sourceType: OnlineSource, id: String) {
        val context = context
        context.startActivity(
            Intent(context, OnlineUserDetailsActivity::class.java).apply {
                // The details screen receives the source under "sourceType" and the identifier
                // under "id".
                putExtra("sourceType", sourceType)
                putExtra("id", id)
            }
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This restarts the animation paused in onDetachedFromWindow, so it only plays while the
        // view is attached.
        if (!lottieView.isAnimating) {
            lottieView.resumeAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lottieView.pauseAnimation()
    }

    fun setOnlineCount(count: Int) {
        countText.text = CountFormatter.format(count)
        // A count of zero or less hides the label; any other count is shown in the text produced
        // by CountFormatter.
        countText.visibility = if (count <= 0) GONE else VISIBLE
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // The listener fires on every call, including calls from bindSummary and calls that leave
        // the visibility unchanged.
        onVisibilityChanged?.invoke()
    }
}
