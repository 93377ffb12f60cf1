/*
 * Suspend callback that clears the personality-type blur flag on every cast in the pager adapter's
 * snapshot, given the current blur context. If any item met the redraw rule, it rebinds the list
 * once. Items that are not ProfileCast become null, and the null-safe calls skip them.
 */
package pdb.app.profilebase.listdetail

import pdb.app.profilebase.listdetail.ProfileListDetailFragment.CastsPager
import pdb.app.repo.profile.ProfileCast
import unnamed.BlurContext

class CastBlurResetter(private val pager: CastsPager) : suspend (BlurContext) -> Unit {
    override suspend fun invoke(blurContext: BlurContext) {
        // Counts matching items so that notifyDataSetChanged runs at most once per call rather
        // than once per item.
        var needsUpdate = 0
        pager.castAdapter.snapshotItems().forEach { item ->
            val cast = item as? ProfileCast
            // A cast needs a redraw if it was shown blurred, or if it belongs to the current user's profile
            var mustUnblur: Boolean
            if (blurContext.isBlurEnabled() && cast?.isPersonalityTypeBlurred() == true) {
                mustUnblur = true
            } else if (cast?.characterProfile?.id() == blurContext.currentUser()?.id() ||
                cast?.castProfile?.id() == blurContext.currentUser()?.id()
            ) {
                mustUnblur = true
            } else {
                mustUnblur = false
            }
            // Runs for every item, whichever branch matched, so no cast stays blurred after this
            // call.
            cast?.setPersonalityTypeBlurred(false)
            if (mustUnblur) {
                needsUpdate++
            }
        }
        // Zero matches skips the refresh; three matches still cause only one full rebind.
        if (needsUpdate > 0) {
            pager.castAdapter.notifyDataSetChanged()
        }
    }
}
