/*
 * Shows a vertical list of profile rows, keeping one child ItemView per profile. setProfiles binds
 * the rows and creates or removes children so the child count matches the list. It also stores
 * each row's index in the row's tag; a click reads that tag back, looks the profile up in the
 * stored list and routes to it. The blur and blurProgress setters push their value into every
 * existing row, and new rows copy the current blur flag when they are created. Both image request
 * builders are created once and shared by all rows.
 */
package pdb.app.search.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import com.bumptech.glide.Glide
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.profilebase.ProfileAdapter
import pdb.app.repo.profile.ProfileItem
import pdb.app.search.databinding.ViewTrendingProfileBinding
import unnamed.BlurCircleTransformation
import unnamed.OnItemClickListener
import com.bumptech.glide.RequestBuilder
import unnamed.clipToRoundedOutlineDp
import unnamed.dp

class TrendingProfilesView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null,
        style: Int = -1,
): LinearLayout(context, attributeSet, style) {
    private val adapter = ProfileAdapter()
    private val inflater = LayoutInflater.from(context)
    private val interpolator = DecelerateInterpolator()

    var blur = false
        set(value) {
            // This only toggles the blur cover's visibility. The blurred image itself is loaded in
            // bindProfile, and only if blur was already true when that row was bound.
            field = value
            (0 until childCount).map {
                getChildAt(it) as ItemView
            }.forEach {
                it.blur = value
                it.binding.ivBlurCover.visibility = if (value) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

    private var profiles: List<ProfileItem>? = null

    /**
     * These builders are created once and reused for every row. The placeholder color shows until
     * the cover or category icon arrives.
     */
    private val placeholderRequest = Glide.with(this)
            .asDrawable()
            .placeholder(R.color.common_placeholder_color)
    private val bitmapRequest = Glide.with(this)
            .asBitmap()
    /**
     * Drives a crossfade between the two covers. At 0.3, the blur cover alpha is 0.3 and the cover
     * alpha is the decelerated 0.7, which is 1 - 0.3² = 0.91, so the sharp cover fades slowly at
     * first.
     */
    var blurProgress = 0f
        set(value) {
            field = value
            (0 until childCount).map {
                getChildAt(it) as ItemView
            }.forEachIndexed { _, view ->
                view.binding.ivBlurCover.alpha = value
                view.binding.ivCover.alpha = interpolator.getInterpolation(1 - value)
            }
        }


    init {
        orientation = VERTICAL

        adapter.setContext(context)
        adapter.callback = (object : OnItemClickListener {
            override fun onItemClick(
                    adapter: BaseAdapter<*>,
                    view: View,
                    position: Int,
            ) {
                val i = view.tag as? Int ?: return
                profiles?.get(i)?.let {
                    Router.toProfile(it.id())
                }
            }
        })
    }

    /**
     * Copies the current blur flag and appends the row with an 8dp top margin. Because rows are
     * appended in order, a new row's child index equals its profile index.
     */
    private fun createItemView(): ItemView = ItemView(context, inflater).apply {
        blur = this@TrendingProfilesView.blur
        this@TrendingProfilesView.addView(this, LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = 8.dp(context)
        })
    }

    fun setProfiles(profiles: List<ProfileItem>) {
        this.profiles = profiles
        visibility = if (profiles.isEmpty()) View.GONE else View.VISIBLE

        // Reuse existing item views, create missing ones and drop the surplus
        profiles.forEachIndexed { i, profileItem ->
            val itemView = if (i < childCount) {
                this[i] as ItemView
            } else {
                createItemView().also {
                    it.setOnClickListener(::onItemClick)
                }
            }
            itemView.tag = i
            itemView.bindProfile(profileItem, placeholderRequest, bitmapRequest)
        }
        // For example, with 5 rows and 3 profiles, rows 0 to 2 are rebound and removeViews(3, 2)
        // drops the last two.
        if (childCount > profiles.size) {
            removeViews(profiles.size, childCount - profiles.size)
        }
    }

    private fun onItemClick(view: View) {
        val i = view.tag as? Int ?: return
        // getOrNull ignores a click whose tag falls outside the current list.
        profiles?.getOrNull(i)?.let {
            Router.toProfile(it.id())
        }
    }

    class ItemView(
            context: Context, layoutInflater: LayoutInflater,
            attributeSet: AttributeSet? = null,
            style: Int = -1,
    ) : ConstraintLayout(context, attributeSet, style) {
        val binding: ViewTrendingProfileBinding

        var blur = false

        init {
            // Sets top padding to 12dp and right padding to 53dp, while left and bottom keep their
            // current values. With clipToPadding off, children can draw into the padding.
            val py = 12.dp(context)
            clipToPadding = false
            setPadding(paddingLeft, py, 53.dp(context), paddingBottom)

            layoutInflater.inflate(pdb.app.search.R.layout.view_trending_profile, this, true)
            // bind can find the child views here because inflate has already attached the layout
            // to this ConstraintLayout.
            binding = ViewTrendingProfileBinding.bind(this)

            binding.ivCover.clipToRoundedOutlineDp(-1)
            binding.ivBlurCover.clipToRoundedOutlineDp(-1)
        }

        fun bindProfile(
                profile: ProfileItem, glideReq: RequestBuilder<Drawable>,
                glideBlurReq: RequestBuilder<Bitmap>,
        ) {
            glideReq.load(profile.coverUrl()).into(binding.ivCover)
            glideReq.load(profile.catIconUrl()).into(binding.ivCatIcon)
            if (blur) {
                glideBlurReq.load(profile.coverUrl()).transform(BlurCircleTransformation(25)).into(binding.ivBlurCover)
            }
            binding.tvTitle.text = profile.title()
            binding.tvDesc.text = profile.desc(context)
        }
    }
}
