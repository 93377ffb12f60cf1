/*
 * Opens the reaction creation screen for a tapped reaction icon. The intent carries the profile
 * id, an optional BasicProfile built from the loaded profile, a copy of the reaction summaries,
 * and the icon's key.
 */
package pdb.app.user.profile

import android.content.Intent
import pdb.app.base.R
import pdb.app.network.bean.ProfileReactionIcon
import pdb.app.profilebase.profile.reaction.ReactionCreationActivity
import pdb.app.repo.profile.reaction.BasicProfile
import unnamed.AppUtils
import unnamed.ProfileReactionState
import unnamed.localized
import unnamed.trackEvent

internal class ReactionIconClickAction(
    private val fragment: ProfileDetailFragment,
    private val state: ProfileReactionState
):
    Function1<ProfileReactionIcon, Unit> {
    override fun invoke(it: ProfileReactionIcon) {
        trackEvent("profileReactionClick")

        val context = fragment.requireContext()
        val intent = Intent(context, ReactionCreationActivity::class.java)
        intent.putExtra("id", fragment.profileId)

        (fragment.profileViewModel.profileDataFlow.value.result)?.profile?.let {
            val basic = BasicProfile(
                it.id,
                it.coverUrl() ?: AppUtils.getResourceUri(R.drawable.img_default_profile).toString(),
                it.i18n?.localized() ?: it.name,
                it.subcatI18n?.localized() ?: it.subcategory
            )
            intent.putExtra("scene", basic)
        }
        // The summaries are copied into an ArrayList so the extra is stored as a concrete list.
        intent.putExtra("tag", ArrayList(state.reactions.summaries))
        // Outside the let block, it refers to the tapped icon again.
        intent.putExtra("token", it.key)
        fragment.startActivity(intent)
    }
}
