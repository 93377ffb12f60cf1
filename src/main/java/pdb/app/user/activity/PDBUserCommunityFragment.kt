/*
 * Shows a user's community activity as swipeable tabs, with a top bar that has a cover image and a
 * back button. It reads a BasicCoverNameInfo argument to choose the tabs. When its id matches the
 * current user there are three tabs (posts, replies, joined), otherwise two (posts, joined). An
 * inline adapter creates each tab's child fragment from its tab id. TabLayoutMediator then gives
 * each tab its id and title, and adds a lock icon to the replies tab.
 */
package pdb.app.user.activity

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.PDBFragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.UserContext
import pdb.app.user.R
import pdb.app.user.activity.joined.MyJoinedCommunityFragment
import pdb.app.user.activity.posts.MyPostsCommunityFragment
import pdb.app.user.activity.replies.MyRepliesCommunityFragment
import pdb.app.user.databinding.FragmentMyCommunityInfoBinding
import unnamed.PeekBarView
import unnamed.ViewBindingProperty
import unnamed.ValuePair
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.getChildAtOrNull
import unnamed.withArguments
import pdb.app.base.R as DR
import pdb.app.wording.R as WR

/**
 * 我的社区
 */
class PDBUserCommunityFragment : BaseUserFragment<PDBUserCommunityViewModel>(
    R.layout.fragment_my_community_info,
    PDBUserCommunityViewModel::class.java
), View.OnClickListener {

    /**
     * Resolved from the fragment's view, so it can only be read once the view exists, as in
     * onViewCreated.
     */
    val binding by ViewBindingProperty(ViewBindingFactory())

    override fun onClick(v: View?) {
        // Only the back button finishes the host activity; any other click is ignored.
        if (v?.id == DR.id.nav_back) {
            requireActivity().finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val peekBarView = PeekBarView(
            binding.appTopBar,
            true,
            getString(WR.string.community)
        )
        binding.appTopBar.setClickListener(this)
        // May be null when the extra is missing; the cover load then gets a null URL and the id
        // checks below fall back to the current user.
        val idNameInfo = requireArguments().getParcelable<BasicCoverNameInfo>("id_cover_name")
        placeholderRequest
            .load(idNameInfo?.coverUrl)
            .into(peekBarView.cover)

        val myUid = UserContext.currentUserId()
        // Titles and ids are parallel arrays, so index i in both describes one tab: on one's own
        // profile position 1 is replies, while for another user position 1 is joined.
        val (tabsTitle, tabsIds) = if (idNameInfo?.id == myUid) {
            ValuePair(
                arrayOf(
                    getString(WR.string.common_post),
                    getString(WR.string.common_replies),
                    getString(WR.string.common_joined),
                ),
                arrayOf(
                    R.id.tab_community_posts,
                    R.id.tab_community_replies,
                    R.id.tab_community_joined,
                )
            )
        } else {
            ValuePair(
                arrayOf(
                    getString(WR.string.common_post),
                    getString(WR.string.common_joined),
                ),
                arrayOf(
                    R.id.tab_community_posts,
                    R.id.tab_community_joined,
                )
            )
        }

        binding.viewPager.adapter = object : PDBFragmentStateAdapter(this) {

            // One slot per tab position, so a repeated createFragment call for the same position
            // returns the fragment built the first time.
            private val fragmentCache = arrayOfNulls<Fragment>(tabsIds.size)

            override fun getItemCount(): Int {
                return tabsIds.size
            }

            override fun createFragment(position: Int): Fragment {
                // Each child gets the shown user's id, or the current user's id if the argument is
                // missing; the joined tab reads it under "uid", the others under "id".
                return fragmentCache[position] ?: when (tabsIds[position]) {
                    R.id.tab_community_posts -> MyPostsCommunityFragment().withArguments {
                        putString(
                            "id",
                            idNameInfo?.id ?: myUid
                        )
                    }

                    R.id.tab_community_replies -> MyRepliesCommunityFragment().withArguments {
                        putString(
                            "id",
                            idNameInfo?.id ?: myUid
                        )
                    }

                    R.id.tab_community_joined -> MyJoinedCommunityFragment().withArguments {
                        putString(
                            "uid",
                            idNameInfo?.id ?: myUid
                        )
                    }

                    else -> throw RuntimeException("unsupported tab index of $position")
                }.apply { fragmentCache[position] = this }
            }
        }

        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.id = tabsIds[position]
            tab.text = tabsTitle[position]
            // Only the own-profile tab set contains the replies tab, so only there is the lock
            // icon added.
            if (tabsIds[position] == R.id.tab_community_replies) {
                val tabView = tab.view
                // Expects the tab view's second child to be its label; if it is absent or not a
                // TextView, the tab keeps its plain text.
                val textView = tabView.getChildAtOrNull(1) as? TextView
                if (textView != null) {
                    // The first matching state set wins: gray_02 while the tab is selected,
                    // gray_04 for any other state.
                    TextViewCompat.setCompoundDrawableTintList(
                        textView, ColorStateList(
                            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(0)),
                            intArrayOf(
                                getColorCompat(DR.color.gray_02),
                                getColorCompat(DR.color.gray_04)
                            )
                        )
                    )
                    // Places the lock at the end of the label; the zeros leave the other three
                    // sides without a drawable.
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        0/* left */,
                        0/* top */,
                        DR.drawable.ic_locked/* right */,
                        0/* bottom */
                    )
                }
            }
        }.attach()
        binding.viewPager.isUserInputEnabled = true
    }

    private class ViewBindingFactory : (Fragment) -> FragmentMyCommunityInfoBinding {
        override fun invoke(fragment: Fragment): FragmentMyCommunityInfoBinding {
            // When the root is a StateLayout, the binding is made on its content view, falling
            // back to the root if findContentView returns null.
            return when (val view = fragment.requireView()) {
                is StateLayout -> {
                    FragmentMyCommunityInfoBinding.bind(view.findContentView() ?: fragment.requireView())
                }

                else -> {
                    FragmentMyCommunityInfoBinding.bind(fragment.requireView())
                }
            }
        }
    }

}
