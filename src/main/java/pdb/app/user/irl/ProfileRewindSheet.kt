/*
 * Shows a full-height bottom sheet holding a ProfileRewindView built from a snapshot of
 * HomeFeedsViewModel's feed list, and routes the view's clicks. A profile click goes to the
 * caller's callback and closes the sheet for pro users. For other users it opens the premium
 * billing sheet and logs a premium-show event, as an unlock click does. The view's pro flag
 * follows the user-info flow while the lifecycle collector runs.
 */
package pdb.app.user.irl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumUnlimitedRewinds
import pdb.app.common.UserContext
import pdb.app.common.track.Track

import unnamed.EditorStoryItem
import unnamed.RewindState
import unnamed.StoryGroup
import unnamed.launchInLifecycle
import unnamed.getViewModel
import unnamed.setSize

class ProfileRewindSheet : BaseBottomSheetDialogFragment(true) {

    companion object {
        /**
         * The callback is stored before show() is called, so it is in place when the view is
         * created.
         */
        fun show(
            fm: FragmentManager,
            onProfileClick: (StoryGroup) -> Unit,
        ): ProfileRewindSheet = ProfileRewindSheet()
            .apply {
                this.onProfileClick = onProfileClick
                show(fm, "ProfileRewindSheet")
            }
    }

    private var onProfileClick: ((StoryGroup) -> Unit)? = null

    private val viewModel by lazy { getViewModel(HomeFeedsViewModel::class.java, true) }

    // Bottom inset is applied manually in onViewCreated.
    override fun setBottomPadding(bottomPadding: Int) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return FrameLayout(requireContext()).apply {
            setSize(-1, -1)
        }
    }

    override fun onDestroyView() {
        // Cleared so the caller's lambda is not held past the view. After this, the ?.invoke in
        // the profile click does nothing.
        onProfileClick = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because onCreateView returns a FrameLayout. A null activity, a null
        // height or a negative height gives a bottom padding of 0.
        view as FrameLayout
        // This padding (the navigation bar's height) replaces the bottom inset skipped in
        // setBottomPadding.
        view.updatePadding(bottom = (activity as? BaseActivity)?.navBarHeight?.value?.coerceAtLeast(0) ?: 0)
        val pv = ProfileRewindView(requireContext()).also {
            view.addView(
                it,
                FrameLayout.LayoutParams(-1, -1)
            )
        }
        pv.onUnlockClick = {
            BillingSubscriberFragment.show(
                parentFragmentManager,
                PremiumUnlimitedRewinds()
            )
            Track.instance.premiumShow("irl_rewind_v2")
        }
        // Opens the group's first story, so this needs a group with at least one story. first()
        // throws on an empty list.
        pv.onProfileLikeClick = {
            viewModel.tryOpenStory(it, it.stories.first().story)
        }
        pv.onProfileClick = {
            if (UserContext.current().isPro()) {
                onProfileClick?.invoke(it)
                dismissAllowingStateLoss()
            } else {
                BillingSubscriberFragment.show(
                    parentFragmentManager,
                    PremiumUnlimitedRewinds()
                )
                Track.instance.premiumShow("irl_rewind_v2")
            }
        }
        // The feed list is read once here. Later changes to the feed do not reach the view; only
        // isPro is updated below.
        pv.state = RewindState(viewModel.getFeedListSnapshot())
        launchInLifecycle {
            // Null user info or a null isProUser result becomes false. copy keeps the feed list
            // and replaces only the flag.
            UserContext.current().ensureUserInfo().map { it?.isProUser() }.collectLatest { isPro ->
                pv.state = pv.state.copy(isPro = isPro == true)
            }
        }
        // With skipCollapsed set, the sheet opens fully expanded and does not stop at a collapsed
        // height when dragged down.
        bottomSheetBehavior?.apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
