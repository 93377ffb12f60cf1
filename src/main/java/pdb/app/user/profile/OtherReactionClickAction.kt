/*
 * Opens the reaction comment list screen for other users' reactions. It logs an event, puts the
 * user reactions in a shared list, and passes the profile id and two gradient colours as extras.
 * When profile data is loaded, it also adds a BasicProfile summary.
 */
package pdb.app.user.profile

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import pdb.app.base.R
import pdb.app.profilebase.profile.reaction.ReactionCommentListActivity
import pdb.app.repo.profile.reaction.BasicProfile
import unnamed.AppUtils
import unnamed.ProfileReactionState
import unnamed.localized
import unnamed.trackEvent

internal class OtherReactionClickAction(
    private val state: ProfileReactionState,
    private val fragment: ProfileDetailFragment
):
    Function0<Unit> {
    override fun invoke() {
        trackEvent("profileOtherReactionClick")

        // The list goes through a static setter rather than the intent, so it must be set before
        // startActivity runs.
        ReactionCommentListActivity.setSharedList(state.reactions.userReactions)
        val context = fragment.requireContext()
        val intent = Intent(context, ReactionCommentListActivity::class.java)
        intent.putExtra("id", fragment.profileId)

        // When the root background is not a GradientDrawable or has no colours, the fixed
        // two-colour pair is used; a single-colour gradient gives the same start and end colour.
        val colors = (fragment.binding.root.background as? GradientDrawable)?.colors ?: intArrayOf(
            Color.parseColor("#ADA784"), Color.parseColor("#66624E")
        )
        intent.putExtra("startColor", colors.first())
        intent.putExtra("endColor", colors.last())

        (fragment.profileViewModel.profileDataFlow.value.result)?.profile?.let {
            val basic = BasicProfile(
                it.id,
                it.coverUrl() ?: AppUtils.getResourceUri(R.drawable.img_default_profile).toString(),
                it.i18n?.localized() ?: it.name,
                it.subcatI18n?.localized() ?: it.subcategory
            )
            intent.putExtra("tag", basic)
        }
        fragment.startActivity(intent)
    }
}
