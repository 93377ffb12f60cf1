/*
 * Shows trending profiles as a titled horizontal pager. setProfiles splits the list into
 * fixed-size pages, hands them to the inner adapter and sizes the indicator beside the title.
 * Selecting a page moves the indicator highlight, while a page transformer blurs and slides the
 * pages lying to the right of the current one. Every touch passes through a helper before normal
 * dispatch.
 */
package pdb.app.search.home

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.PagerIndicator
import pdb.app.repo.profile.ProfileItem
import unnamed.dpToPx
import unnamed.dpToPxF
import unnamed.getColorCompat

class TrendingProfilePagerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : LinearLayout(context, attributeSet, style) {
    private val titleView = PBDTextView(context)
    private val pagerIndicator = PagerIndicator(context)
    private val viewPager = ViewPager2(context)


    init {
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        orientation = VERTICAL
        titleView.setTextSize(22f)
        val paddingVertical = 12.dpToPx(context)
        titleView.setPadding(
            titleView.paddingLeft,
            titleView.paddingTop,
            titleView.paddingRight,
            paddingVertical
        )
        titleView.setFontWeight(700)
        titleView.setTextColor(context.getColorCompat(R.color.gray_02))

        // Lets pages draw into the padded area, so the 12dp left and 40dp bottom padding do not
        // clip page content.
        clipToPadding = false
        // 设置左侧和底部 padding
        val paddingHorizontal = 12.dpToPx(context)
        val paddingBottom = 40.dpToPx(context)
        setPadding(paddingHorizontal, paddingTop, paddingRight, paddingBottom)

        // 添加标题右侧指示器，根据当前pager高亮
        val titleLayout = FrameLayout(context)
        titleLayout.addView(titleView)
        val indicatorLayoutParams = FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            marginEnd = 20.dpToPx(context)
        }
        titleLayout.addView(pagerIndicator, indicatorLayoutParams)
        addView(titleLayout)

        addView(
            viewPager, LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            )
        )
        viewPager.adapter = PagerAdapter()
        // Keeps one page on each side bound, so a neighbouring page is already laid out and
        // transformed as it scrolls in.
        viewPager.offscreenPageLimit = 1

        val translateOffset = 35.dpToPxF(context)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                pagerIndicator.currentPager = position
            }
        })
        // Position is the page's offset from the current page in page widths. For example, a page
        // at 0.5 gets blurProgress 0.5 and shifts left by 17.5dp, narrowing the visible gap. Pages
        // at or left of the current one are reset to no blur and no shift.
        viewPager.setPageTransformer { page, position ->
            if (position > 0f) {
                (page as TrendingProfilesView).blurProgress = position
                page.translationX = -position * translateOffset
            } else {
                (page as TrendingProfilesView).blurProgress = 0f
                page.translationX = 0f
            }
        }
    }

    fun setProfiles(profiles: List<ProfileItem>, pageSize: Int) {
        visibility = if (profiles.isNotEmpty()) VISIBLE else GONE
        // Example: 7 profiles with pageSize 3 give pages of 3, 3 and 1, so the indicator shows 3
        // pages. chunked throws if pageSize is not positive.
        val pages = profiles.asSequence().chunked(pageSize).map(ProfilesMapper).toList()
        pagerIndicator.pagerCount = pages.size
        val adapter = viewPager.adapter as PagerAdapter
        adapter.replaceAll(pages)
        // Reapplies the transformer so blur and offsets match the new pages without waiting for a
        // scroll.
        viewPager.requestTransform()
    }

    private val touchInterceptor = TouchEventHelper(this)
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The helper sees each event first, but its result is ignored and normal dispatch always
        // continues.
        touchInterceptor.handle(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 提供标题文字控件
     */
    fun getTitleTextView(): PBDTextView = titleView

    class PagerAdapter : BaseAdapter<PagerProfile>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<PagerProfile> {
            val imageView = TrendingProfilesView(parent.context)
            imageView.layoutParams = RecyclerView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            return ViewHolder(imageView, this)
        }

        class ViewHolder(
            private val profilesView: TrendingProfilesView, adapter: PagerAdapter
        ) : BaseViewHolder<PagerProfile>(profilesView, adapter) {
            override fun bindData(
                data: PagerProfile,
                position: Int
            ) {
                // Every page except the first is marked blurred when bound, separately from the
                // transformer's blurProgress.
                profilesView.blur = position != 0
                profilesView.setProfiles(data.profiles)
            }
        }
    }

    data class PagerProfile(val profiles: List<ProfileItem>)
}
