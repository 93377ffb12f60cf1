/*
 * Collects lists of users and shows them in a contributor strip in the profile header. The first
 * non-empty list builds one PDBPageContributorView, attaches it to the header and stores it on the
 * fragment. Later emissions only rebind and show or hide that same view. Tapping the view opens
 * the contributor sheet for pro users and the subscription sheet for everyone else.
 */
package pdb.app.user.profile

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumVisitor
import pdb.app.common.track.Track
import pdb.app.repo.profile.ProfileData
import pdb.app.repo.user.UserItem
import pdb.app.user.R
import pdb.app.user.pdbpage.PDBPageContributorFragment
import pdb.app.user.pdbpage.PDBPageContributorView
import unnamed.dp

class ContributorViewUpdater(
    private val lifecycle: Lifecycle,
    private val fragment: ProfileDetailFragment
) : FlowCollector<List<UserItem>> {

    override suspend fun emit(value: List<UserItem>) {
        // Emissions that arrive after the given lifecycle reaches DESTROYED are dropped without
        // touching any views.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return

        // An empty list never creates the view. The null check stops a second view from being
        // added on later emissions.
        if (fragment.contributorView == null && value.isNotEmpty()) {
            val pdbPageContributorView = PDBPageContributorView(fragment.requireContext())

            fragment.binding.headerContainer.addView(
                pdbPageContributorView,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topToTop = R.id.ivMainCover
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    marginEnd = 12.dp(pdbPageContributorView.context)
                }
            )

            pdbPageContributorView.setOnClickListener {
                if (fragment.userContext.isPro()) {
                    PDBPageContributorFragment.show(
                        fragment.parentFragmentManager,
                        fragment.userContext.userId,
                        (fragment.profileViewModel.profileDataFlow.value.result as ProfileData?)?.profile?.coverUrl()
                    )
                } else {
                    BillingSubscriberFragment.launcher.show(fragment.parentFragmentManager, PremiumVisitor())

                    Track.instance.getPremiumShow("reveal_visitor")
                }
            }

            fragment.contributorView = pdbPageContributorView
        }

        // Null cover URLs become empty strings, so the bound list keeps one entry per user. While
        // no view exists, this line and the next do nothing.
        fragment.contributorView?.bind(
            value.map { it.coverUrl() ?: "" },
            fragment.glide
        )

        fragment.contributorView?.isVisible = value.isNotEmpty()
    }
}
