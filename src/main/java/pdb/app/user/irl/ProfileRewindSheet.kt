package pdb.app.user.irl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumUnlimitedRewinds
import pdb.app.common.UserContext
import pdb.app.common.track.Track

import unnamed.EditorStoryItem
import unnamed.RewindState
import unnamed.StoryGroup
import unnamed.launchInLifecycle
import unnamed.obtainViewModel
import unnamed.setPadding
import unnamed.setSize

class ProfileRewindSheet : BaseBottomSheetDialogFragment(true) {

    companion object {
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

    private val viewModel by lazy { obtainViewModel(HomeFeedsViewModel::class.java, true) }

    // Bottom inset is applied manually in onViewCreated.
    override fun applyBottomInset(inset: Int) {}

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
        // Clearing this drops the caller's lambda with the view. The field is set only in show()
        // and never saved, so a recreated sheet ignores profile clicks.
        onProfileClick = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view as FrameLayout
        // Throws if peekHeight is null here. This padding replaces the bottom inset skipped in
        // applyBottomInset.
        view.setPadding(bottom = peekHeight!!)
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
        pv.onProfileLikeClick = {
            viewModel.tryOpenStory(it, (it.items.first() as EditorStoryItem).story)
        }
        pv.onProfileClick = {
            if (UserContext.isPro()) {
                onProfileClick?.invoke(it)
                // Allows dismissing after state is saved instead of throwing.
                dismissAllowingStateLoss()
            } else {
                BillingSubscriberFragment.show(
                    parentFragmentManager,
                    PremiumUnlimitedRewinds()
                )
                Track.instance.premiumShow("irl_rewind_v2")
            }
        }
        pv.state = RewindState(viewModel.feedListSnapshot)
        launchInLifecycle {
            // A null user info counts as non-pro. copy() keeps the rest of the state and updates
            // only isPro.
            UserContext.userRepo().ensureUserInfoState().map { it?.isProUser() }.collectLatest { isPro ->
                pv.state = pv.state.copy(isPro = isPro == true)
            }
        }
        behavior?.apply {
            // With skipCollapsed, hiding goes straight from expanded to hidden.
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
