package pdb.app.search.home

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.SearchInput
import pdb.app.base.wigets.StateLayout
import pdb.app.common.rate.InAppRateSheet
import pdb.app.profilebase.category.CategoryGridAdapter
import pdb.app.repo.typology.ProfileGroup
import pdb.app.repo.user.UserItem
import unnamed.AdapterItem
import unnamed.CategoryHeader
import unnamed.LoadState
import unnamed.PagedResultStable
import unnamed.dp

// What the typology home (HomeTrendingSearchFragment) calls and no other file holds.

/** Runs [block] while the fragment's view lives. */
fun Fragment.launchOnView(block: suspend CoroutineScope.() -> Unit): Job =
    viewLifecycleOwner.lifecycleScope.launch(block = block)

/** A header fills the grid's three columns; a category takes one. */
fun CategoryGridAdapter.getSpanSize(position: Int): Int = if (getItemAt(position) is CategoryHeader) 3 else 1

/** Shows the recommended categories' list (header, categories, view-all) in the grid. */
fun CategoryGridAdapter.setRecommendCategories(list: List<Any>) = submitList(list.filterIsInstance<AdapterItem>())

var SearchInput.hintColor: Int
    get() = editText.currentHintTextColor
    set(value) = editText.setHintTextColor(value)

var SearchInput.iconColor: Int
    get() = findViewById<ImageView>(R.id.ivSearch).imageTintList?.defaultColor ?: 0
    set(value) {
        findViewById<ImageView>(R.id.ivSearch).imageTintList = ColorStateList.valueOf(value)
    }

/** A small red dot at the icon's top end while [show]. */
fun ImageView.showBadge(show: Boolean) {
    overlay.clear()
    if (show) {
        val size = 8.dp(context)
        overlay.add(ShapeDrawable(OvalShape()).apply {
            paint.color = Color.RED
            setBounds(width - size, 0, width, size)
        })
    }
}

/** The user's avatar, cut to a circle; the default avatar while it loads or without one. */
fun ImageView.loadAvatar(url: String?) {
    Glide.with(this).load(url).placeholder(R.drawable.ic_default_avatar).circleCrop().into(this)
}

/** The people-nearby list: the home's IRL tab. */
fun Router.toNearbyUsers() = toHome(pdb.app.R.id.tab_irl)

/** The state view follows a section's load: loading (first load only), failed, or shown. */
fun StateLayout.setState(state: PagedResultStable<*>, isFirst: Boolean) = setState(
    when {
        state.error != null -> LoadState.ERROR
        state.isLoading -> if (isFirst) LoadState.LOADING else LoadState.SUCCESS
        else -> LoadState.SUCCESS
    }
)

/** A rate sheet shown from no named scene: its "tag" argument is left empty. */
fun InAppRateSheet.Companion.newInstance(): InAppRateSheet = InAppRateSheet().apply { arguments = Bundle() }

fun HomeTrendingSearchFragment.loadCoverFromFragment(url: Any?) = loadCover(url)

@Suppress("UNCHECKED_CAST")
fun HomeTrendingSearchFragment.updateProfileGroups(groups: List<*>) = bindTrendingProfiles(groups as List<ProfileGroup>)

/** The nearby section: a tap on it asks for the whole list, a tap on a user for that user. */
class NearbyUsersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** Whether the nearby list is restricted for this user (then a user tap opens the list). */
    data class State(val isRestricted: Boolean? = null)

    var state = State()

    private var onViewUser: ((UserItem) -> Unit)? = null

    fun setOnRequestSeeMore(action: () -> Unit) = setOnClickListener { action() }

    fun setOnRequestViewUser(action: (UserItem) -> Unit) {
        onViewUser = action
    }
}

/** The make-friends section; [setSyncCallback]'s action runs when the section changed what the home shows. */
class MakeFriendsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var onSync: (() -> Unit)? = null

    fun setSyncCallback(action: () -> Unit) {
        onSync = action
    }
}
