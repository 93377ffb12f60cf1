/*
 * A rounded story player that shows a list of editor story items in a ViewPager2 and, in preview
 * mode, advances one page every three seconds while a FeedIndicatorView shows the progress.
 * startProgress builds a ValueAnimator whose updates move the indicator and whose end listener
 * picks the next page, wrapping to the first. Before a page plays, updateOverlayForPosition may
 * block it with a lazily created overlay, driven by blockToDisplay or by blockToSeeMorePrediction.
 * Setting blockToDisplay back to a non-blocking value hides the overlay and resumes or re-runs the
 * timer. bindUser enables user input and adds the bottom user info views the first time it is
 * called; setPreviewFlag must be on for the timer to run at all.
 */
package pdb.app.user.irl.editor.widgets

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.core.view.get
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.network.bean.SelectedLanguages
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.irl.Story
import pdb.app.repo.user.UserInfo
import pdb.app.repo.user.UserItem
import pdb.app.user.irl.FeedIndicatorView
import pdb.app.user.irl.FeedPlayerTouchEventView
import pdb.app.user.irl.IRLBottomMask
import pdb.app.user.irl.IRLBottomUserInfoView
import pdb.app.user.irl.PlayerOverlayActionView
import pdb.app.user.irl.ProfileStoryAdapter
import pdb.app.wording.R.string

import unnamed.AppUtils
import unnamed.BlockType
import unnamed.ColorUtils2
import unnamed.EditorStoryItem
import unnamed.FontWeight2
import unnamed.RoundedGradientDrawable
import unnamed.ScreenshotResult
import unnamed.UserBottomInfoState
import unnamed.areListsEqualBy
import androidx.core.view.drawToBitmap
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToFloat
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.setSize

class StoryEditorDisplay @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : FrameLayout(context, attributeSet, style) {

    /**
     * Swipes stay disabled from init until bindUser turns them on.
     */
    private val pager = ViewPager2(context)
    /**
     * Wraps the pager so taps and long presses on a page reach this view's handlers.
     */
    private val touchEventView = FeedPlayerTouchEventView(context)
    /**
     * Receives fractional page positions from the timer; for example, 2.5 is halfway through page
     * 2.
     */
    val indicator = FeedIndicatorView(context)
    private val storyAdapter = ProfileStoryAdapter(blurBackground = true)
    /**
     * At most one timer is kept; each new one replaces the previous after cancelProgressAnimator.
     */
    private var progressAnimator: ValueAnimator? = null
    private var overlayView: PlayerOverlayActionView? = null
    private var bottomUserInfoView: IRLBottomUserInfoView? = null
    /**
     * The result is truncated to Int, and values of 0 or less block the position. Without a
     * callback the limit counts as Int.MAX_VALUE, so nothing is blocked.
     */
    var blockToSeeMorePrediction: ((Int) -> Number)? = null
    var parentScroller: NestedScrollView? = null
    private var userItem: UserItem? = null
    var track: IRLTrack? = null
        private set

    /**
     * 点击左右区域切换上一页/下一页
     */
    var tabToSwitchPager = false
    /**
     * Any non-null value blocks every position in preview mode (see updateOverlayForPosition).
     * Only a change of value rebuilds or hides the overlay.
     */
    var blockToDisplay: BlockType? = null
        set(value) {
            if (field != value) {
                when (value) {
                    // Asks the user to verify; the primary button opens profile settings.
                    BlockType.NoVerified -> {
                        ensureOverlayView().apply {
                            bringToFront()
                            isVisible = true
                            setTexts(
                                title = context.getString(string.irl_block_display_by_no_verified),
                                primary = context.getString(string.edit_profile),
                                null,
                            )
                            addActionTitle(context.getString(string.irl_block_display_by_no_verified_desc)).apply {
                                textSize = 14f
                                setTextColor(context.getColor(R.color.solid_white_85))
                                updateLayoutParams<MarginLayoutParams> {
                                    topMargin = dpToPx(16)
                                }
                            }
                            tvTitle.setTextSize(20f)
                            tvPrimaryAction.setTextColor(Color.BLACK)
                            (tvPrimaryAction.background as? RoundedGradientDrawable)?.setPaintColor(Color.WHITE)

                            setActionClickListeners({ Router.toUserProfileSetting() })
                        }
                    }

                    // Asks the user to turn the feature on; the primary button enables the user
                    // state through UserContext, and the extra action title is hidden.
                    BlockType.Off -> {
                        ensureOverlayView().apply {
                            bringToFront()
                            isVisible = true
                            setTexts(
                                title = context.getString(string.irl_block_display_by_off),
                                primary = context.getString(string.turn_on),
                                null,
                            )
                            actionTitle?.isVisible = false

                            tvTitle.setTextSize(20f)
                            tvPrimaryAction.setTextColor(Color.BLACK)
                            (tvPrimaryAction.background as? RoundedGradientDrawable)?.setPaintColor(Color.WHITE)

                            setActionClickListeners({
                                UserContext.getInstance().apply {
                                    setEnabledState(true)
                                }
                            })
                        }
                    }

                    else -> {
                        // Null or any other value counts as unblocked.
                        overlayView?.isGone = true
                        val animator = progressAnimator
                        // A timer that ended while blocked still holds its listeners; advance from there.
                        if (animator != null && !animator.isStarted && animator.listeners != null) {
                            // The field must hold the new value before the end listener runs, or
                            // updateOverlayForPosition would still see the old block and stop the
                            // advance.
                            field = value
                            animatorListener.onAnimationEnd(animator)
                        } else {
                            animator?.resume()
                        }
                    }
                }
            }
            // Runs even when the value is unchanged, so it is the plain assignment for every other
            // path.
            field = value
        }

    val currentStory
        get() = storyAdapter.getItemAt(pager.currentItem)

    /**
     * Auto-advance: with 5 items on page 4, the next position is 0. If the overlay blocks that
     * position, the pager is not moved and no new timer starts.
     */
    private val animatorListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) = Unit
        override fun onAnimationCancel(animation: Animator) = Unit
        override fun onAnimationStart(animation: Animator) = Unit
        override fun onAnimationEnd(animation: Animator) {
            val nextPosition = (pager.currentItem + 1).let {
                if (it >= pager.adapter!!.itemCount) {
                    0
                } else it
            }
            if (!updateOverlayForPosition(nextPosition)) {
                showPage(nextPosition)
            }
        }
    }

    /**
     * The animated value runs from index to index + 1, so it can go straight to setProgress.
     */
    private val animatorUpdateListener = ValueAnimator.AnimatorUpdateListener {
        val value = it.animatedValue as Float
        indicator.setProgress(value)
    }

    init {
        touchEventView.addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(touchEventView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The user can't swipe pages by hand yet.
        pager.isUserInputEnabled = false
        clipToRoundedOutlineDp(24)

        indicator.topOffset = dpToFloat(4)
        indicator.setColors(
            getColorCompat(context, R.color.solid_whitetrans_50),
            getColorCompat(context, R.color.solid_whitetrans_20),
        )

        pager.adapter = storyAdapter

        // Added after the touch view so the indicator is drawn on top of the pages.
        addView(indicator, LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(10)).apply {
            marginStart = dpToPx(24)
            marginEnd = marginStart
            topMargin = dpToPx(11)
        })

        // Remembers the last selected page so that reselecting the same page does not restart its
        // timer. Because it starts at 0, the first selection of page 0 starts nothing; showPage
        // has to start it.
        var lastPage = 0
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Snaps the indicator to the whole page number, dropping any partial progress.
                indicator.setProgress(position)
                // 预览模式下且未被遮罩拦截时, 启动进度
                if (updateOverlayForPosition(position)) {
                } else {
                    if (lastPage != position && storyAdapter.previewMode) {
                        startProgress(position)
                    }
                }
                lastPage = position
            }
        })
        // Holding a finger down pauses the timer, but only once bindUser has enabled input.
        touchEventView.setOnLongPress {
            if (pager.isUserInputEnabled) {
                progressAnimator?.pause()
            }
        }
        // Values above 0.5 move to the next page and the rest to the previous one, wrapping at
        // both ends; for example, with 3 items, going back from page 0 lands on page 2. Returning
        // true marks the tap as handled.
        touchEventView.setOnSingleTab {
            if (tabToSwitchPager) {
                if (it > 0.5f) {
                    val target = (pager.currentItem + 1).let {
                        if (it >= (pager.adapter?.itemCount ?: 0)) 0 else it
                    }
                    pager.setCurrentItem(target)
                } else {
                    val target = (pager.currentItem - 1).let {
                        if (it < 0) {
                            (pager.adapter?.itemCount ?: 1) - 1
                        } else it
                    }
                    pager.setCurrentItem(target)
                }
            }
            true
        }
    }

    fun captureCurrentFrame(): ScreenshotResult? {
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child.
        val recyclerView = pager[0] as RecyclerView
        val vh = recyclerView.findViewHolderForLayoutPosition(pager.currentItem) as? ProfileStoryAdapter.ViewHolder
        return storyAdapter.getItemAt(pager.currentItem)?.let {
            val bitmap = runCatching {
                vh?.binding?.root?.drawToBitmap()
            }.getOrNull()

            // The story item is still returned without a bitmap when the page has not loaded or
            // drawing failed. The result is null only when there is no item at the current page.
            val finalBitmap = if (bitmap == null || vh?.loaded != true) {
                null
            } else bitmap

            ScreenshotResult(it, finalBitmap)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the timer so it can't advance pages after the view leaves the window.
        cancelProgressAnimator()
    }

    /**
     * Items are compared only by story and uri. Returns true only when the adapter and indicator
     * count were replaced.
     */
    fun setStories(list: List<EditorStoryItem>): Boolean {
        return if (!list.areListsEqualBy(storyAdapter.snapshotItems()) { old, new ->
                old.story == new.story && old.uri == new.uri
            }) {
            storyAdapter.replaceAll(list)
            indicator.setItemCount(list.size)
            true
        } else false
    }

    fun stopProgress() {
        cancelProgressAnimator()
    }

    /**
     * Swaps the uri, and the story when one is given, of the current item; a null story keeps the
     * old one. The list must not be empty. The pager is set back to the same index without
     * animation after the replace.
     */
    fun replaceCurrentStory(uri: Uri, story: Story?) {
        val list = storyAdapter.snapshotItems().toMutableList()
        val index = pager.currentItem
        list[index] = if (story != null) {
            list[index].copy(story = story, uri = uri)
        } else (list[index].copy(uri = uri))
        storyAdapter.replaceAll(list)
        pager.setCurrentItem(index, false)
    }

    fun showPage(index: Int) {
        pager.setCurrentItem(index)
        // 开启播放进度
        startProgress(index)
    }

    /**
     * Cancels any earlier timer first, so only the latest page's timer can advance the pager.
     */
    private fun startProgress(index: Int) {
        cancelProgressAnimator()
        // Runs linearly from index to index + 1 over 3000 ms; for example, page 2 reaches 2.5
        // after 1500 ms.
        progressAnimator = ValueAnimator.ofFloat(index.toFloat(), index + 1.toFloat()).apply {
            duration = 3000
            interpolator = LinearInterpolator()
            addUpdateListener(animatorUpdateListener)
            addListener(animatorListener)
        }
        progressAnimator?.start()
    }

    /**
     * Listeners are removed before cancel because cancel still calls onAnimationEnd, which would
     * otherwise move to the next page.
     */
    fun cancelProgressAnimator() {
        progressAnimator?.removeAllListeners()
        progressAnimator?.removeAllUpdateListeners()
        progressAnimator?.cancel()
    }

    /**
     * 预览模式下按位置显示遮罩, 返回是否拦截播放
     */
    private fun updateOverlayForPosition(position: Int): Boolean {
        // Outside preview mode nothing is ever blocked, and the method returns false.
        if (storyAdapter.previewMode) {
            val blocked = blockToSeeMorePrediction?.invoke(position)?.toInt() ?: Int.MAX_VALUE

            // An explicit block wins: the timer pauses and the indicator holds at the start of the
            // page.
            blockToDisplay?.let {
                progressAnimator?.pause()
                indicator.setProgress(position)
                return true
            }

            // A limit of 0 shows the overlay with its primary button. A negative limit shows the
            // same overlay with the button hidden, because the button is visible only for blocked
            // >= 0.
            return if (blocked <= 0) {
                ensureOverlayView().apply {
                    bringToFront()
                    isVisible = true
                    setTexts(
                        title = context.getString(
                            string.irl_no_profile_add_alert_title,
                            userItem?.name().orEmpty()
                        ),
                        primary = context.getString(string.irl_no_more_add_story),
                        null,
                    )
                    addActionTitle(context.getString(string.irl_no_profile_add_alert_subtitle), false).apply {
                        setTextColor(ColorUtils2.withAlpha(Color.WHITE, 0.75f))
                        textSize = 14f
                        setFontWeight(FontWeight2.SemiBold)
                        updateLayoutParams<MarginLayoutParams> {
                            topMargin = dpToPx(16)
                        }
                    }

                    tvPrimaryAction.setTextColor(Color.BLACK)
                    (tvPrimaryAction.background as? RoundedGradientDrawable)?.setPaintColor(Color.WHITE)

                    // 是否显示动作
                    tvPrimaryAction.isVisible = blocked >= 0
                }
                progressAnimator?.pause()
                indicator.setProgress(position)
                true
            } else {
                // An allowed position hides any overlay left from an earlier block.
                overlayView?.isGone = true
                false
            }
        }
        return false
    }

    /**
     * The overlay is created once and inserted at child index 2, above the pager and indicator,
     * with a high translationZ. Its default primary action opens profile settings, and its second
     * action returns to page 0 and hides the overlay. The blockToDisplay branches replace these
     * listeners.
     */
    fun ensureOverlayView(): PlayerOverlayActionView {
        if (overlayView == null) {
            overlayView = PlayerOverlayActionView(context).also {
                it.translationZ = dpToFloat(101)
                addView(it, 2, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                it.setActionClickListeners({ Router.toUserProfileSetting() }) {
                    pager.setCurrentItem(0)
                    overlayView?.isGone = true
                }
            }
        }
        return overlayView!!
    }

    /**
     * Out-of-range indexes are ignored. The page is set at once, and then set again on the next
     * message-queue turn through post.
     */
    fun goToPage(index: Int, smooth: Boolean = false) {
        if (index >= 0 && index < storyAdapter.itemCount) {
            pager.setCurrentItem(index, smooth)
            pager.requestTransform()
            // 投递下一个消息进行执行
            pager.post {
                pager.setCurrentItem(index)
            }
        }
    }

    fun bindUser(
        user: UserItem,
        track: IRLTrack?,
        isPreviewDisplay: Boolean = false,
        isMyProfile: Boolean = true,
        relationshipData: SelectedLanguages? = null,
    ) {
        // Turns on swiping and, through the long-press check, pausing.
        pager.isUserInputEnabled = true
        userItem = user
        this.track = track

        // The bottom mask and user info view are added only on the first bind; later binds only
        // refresh the state. The mask is as tall as the screen is wide.
        if (bottomUserInfoView == null) {
            addView(IRLBottomMask(context), LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getScreenWidth()).apply {
                gravity = Gravity.BOTTOM
            })

            bottomUserInfoView = IRLBottomUserInfoView(context).also {
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM
                    bottomMargin = dpToPx(108)
                    marginStart = dpToPx(16)
                    marginEnd = marginStart
                })
                // Scrolls the parent by the player's height so the content below the player comes
                // into view.
                it.onChemistryClick = {
                    // 让滚动控件, 向下移动, 显示下一页的控件信息
                    parentScroller?.scrollTo(
                        0,
                        touchEventView.measuredHeight,
                    )
                }
                it.setOnClickListener {
                    parentScroller?.scrollTo(
                        0,
                        touchEventView.measuredHeight,
                    )
                }
            }
            // On the first bind in preview mode, the timer starts on the current page.
            if (storyAdapter.previewMode) {
                showPage(pager.currentItem)
            }
        }

        bottomUserInfoView?.state = (
            UserBottomInfoState(
                user = user,
                previewMode = isPreviewDisplay,
                showNearby = user.nearby() && (user as? UserInfo)?.isBlock() != true,
                selectedLanguages = relationshipData,
            )
        )
    }

    /**
     * The flag is read on every page selection and timer end, so it must be set before playback
     * should start.
     */
    fun setPreviewFlag(preview: Boolean) {
        storyAdapter.previewMode = preview
    }

    /**
     * A width of -1 is MATCH_PARENT. The height is also pushed to the adapter's live data.
     */
    fun setupHeight(height: Int) {
        pager.setSize(-1, height)
        storyAdapter.loadStateLiveData.value = height
    }
}
