/*
 * Builds a horizontal row of tabs inside a ConstraintLayout from a list of MenuItem and tracks
 * which one is selected. For each item, setMenus adds a transparent image view that carries the
 * item id and the click listeners, a 32dp Lottie animation pinned over it and a text label below
 * it, and the three per-tab lists share one index. selectTab stops and rewinds the previous tab's
 * animation, plays the new one and recolours the labels, so setMenus must run first or every index
 * is rejected. Badges are cached by tab id in a SparseArray that outlives setMenus.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.collection.ArrayMap
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView

import pdb.app.base.R

import unnamed.AppUtils
import unnamed.DensityUtils
import unnamed.getColorCompat
import unnamed.removeFromParent

/**
 * Lottie底层导航栏
 */
@StabilityInferred(parameters = 0)
class LottieBottomNavBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * -1 means no tab is selected; setMenus resets it, so the first selectTab after new menus
     * always runs.
     */
    private var selectedIndex = -1
    private val iconViews = mutableListOf<AppCompatImageView>()
    private val badgeViews = ArrayMap<Any, Any>()
    private val animationViews = mutableListOf<LottieAnimationView>()
    private val labelViews = mutableListOf<PBDTextView>()
    private var menus: List<MenuItem> = emptyList()
    private val badges = SparseArray<BadgeView>(1)

    data class MenuItem(
        val id: Int,
        val normalIcon: Int,
        val animDir: String,
        val animName: String,
        val darkAnimName: String,
        val tabName: String,
    ) {
        override fun toString(): String =
            "Menu(id=$id, normalIcon=$normalIcon, animDir=$animDir, animName=$animName, darkAnimName=$darkAnimName, tabName=$tabName)"
    }

    init {
        clipToOutline = false
    }

    fun selectTab(index: Int, performClick: Boolean = false): Boolean {
        if (index < 0 || index >= iconViews.size) return false
        // Selecting the current tab again returns true without replaying its animation or clicking
        // it.
        if (index == selectedIndex) return true
        with(iconViews) {
            with(animationViews) {
                // Inside this block, get and this refer to animationViews, while the range check
                // uses iconViews, which has the same length.
                if (selectedIndex >= 0 && selectedIndex < iconViews.size) {
                    get(selectedIndex).cancelAnimation()
                    get(selectedIndex).progress = 0f
                    labelViews[selectedIndex].setTextColor(context.getColorCompat(R.color.gray_04))
                }

                this[index].progress = 0f
                this[index].playAnimation()
                labelViews[index].setTextColor(context.getColorCompat(R.color.gray_02))
            }

            if (performClick) {
                // Here this is iconViews, so the click goes to the invisible icon that holds the
                // listener passed to setMenus.
                this[index].performClick()
            }

            selectedIndex = index
            return true
        }
    }

    fun selectTabById(id: Int, performClick: Boolean = false): Boolean {
        // With duplicate ids the first matching tab wins, and an unknown id returns false.
        val index = iconViews.indexOfFirst { it.id == id }.takeIf { it >= 0 }
        return if (index != null) selectTab(index, performClick) else false
    }

    fun setMenus(menus: List<MenuItem>, clickListener: OnClickListener, onLongClickListener: OnLongClickListener? = null) {
        iconViews.clear()
        animationViews.clear()
        labelViews.clear()
        selectedIndex = -1
        // Stores a copy, so later changes to the caller's list do not alter the stored menus.
        this.menus = menus.toList()
        val iconXover = DensityUtils.dpToPx(12, context)
        val iconYover = DensityUtils.dpToPx(15, context)
        // Dark mode is read once here, and the light or dark animation chosen below stays until
        // setMenus runs again.
        val isDark = AppUtils.isDarkMode(context)

        // Also detaches every cached badge from the layout.
        removeAllViews()

        menus.forEachIndexed { index, item ->
            iconViews += AppCompatImageView(context).also { iv ->
                iv.id = item.id
                // The icon is invisible but still laid out and clickable, so it acts as the touch
                // target and constraint anchor while the Lottie view over it shows the icon.
                iv.alpha = 0f
                iv.setImageResource(item.normalIcon)
                // 12dp on each side and 15dp at the bottom widen the touch area around the image.
                iv.setPadding(iconXover, iv.paddingTop, iconXover, iconYover)
                addView(iv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    // The first and last views attach to the parent edges and each view links to
                    // its neighbours' ids, forming a horizontal chain. A single item attaches to
                    // both parent edges.
                    endToEnd = if (index < menus.size - 1) LayoutParams.UNSET else LayoutParams.PARENT_ID
                    startToEnd = menus.getOrNull(index - 1)?.id ?: LayoutParams.UNSET
                    endToStart = menus.getOrNull(index + 1)?.id ?: LayoutParams.UNSET
                    startToStart = if (index == 0) LayoutParams.PARENT_ID else LayoutParams.UNSET
                    topToTop = LayoutParams.PARENT_ID
                })
                iv.setOnClickListener(clickListener)
                onLongClickListener?.let(iv::setOnLongClickListener)
            }

            val labelView = PBDTextView(context).apply {
                textSize = 10f
                setTextColor(context.getColorCompat(R.color.gray_04))
                gravity = Gravity.CENTER
                text = item.tabName
            }
            labelViews += labelView

            animationViews += LottieAnimationView(context).apply {
                imageAssetsFolder = item.animDir
                setAnimation(if (isDark) item.darkAnimName else item.animName)
                progress = 0f

                LayoutParams(
                    DensityUtils.dpToPx(32, context),
                    DensityUtils.dpToPx(32, context),
                ).also {
                    // Top-aligned with the icon and centred across its width.
                    it.topToTop = item.id
                    it.startToStart = item.id
                    it.endToEnd = item.id
                }.let { layoutParams ->
                    addView(this, layoutParams)
                }
            }

            addView(labelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                startToStart = item.id
                endToEnd = item.id
                topToBottom = item.id
                // Cancels the icon's 15dp bottom padding and adds 2dp, so the label starts just
                // below the icon image rather than below its padding.
                topMargin = -iconYover + DensityUtils.systemDpToPx(2)
            })
        }
    }

    @Suppress("unused")
    fun showBadge(id: Int, number: String): BadgeView? {
        // Only an id found among this layout's views, such as a tab icon, gets a badge; otherwise
        // the result is null.
        if (findViewById<View?>(id) == null) return null
        val badgeView = badges[id] ?: BadgeView(context).also { badges.put(id, it) }

        // A cached badge that setMenus detached, or that sits in another parent, is moved back
        // here and pinned to the top-end corner of the tab icon.
        if (badgeView.parent != this) {
            badgeView.removeFromParent()
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topToTop = id
                startToEnd = id
                this@LottieBottomNavBar.addView(badgeView, this)
            }
        }

        // Pulls the badge back left over the icon, by 20dp for one or two characters and by only
        // 16dp for longer text.
        badgeView.translationX = if (number.length <= 2) {
            DensityUtils.dpToPxF(-20, context)
        } else {
            DensityUtils.dpToPxF(-16, context)
        }

        // An empty string hides the badge but keeps it cached for refreshBadges.
        badgeView.visibility = if (number.isNotEmpty()) VISIBLE else GONE
        badgeView.setText(number)

        return badgeView
    }

    /** Shows every kept badge again with its last text (setMenus detaches them). */
    fun refreshBadges() {
        for (i in 0 until badges.size()) {
            // Hidden badges get an empty string, so they stay hidden.
            showBadge(badges.keyAt(i), if (badges.valueAt(i).visibility == VISIBLE) badges.valueAt(i).text.toString() else "")
        }
    }
}
