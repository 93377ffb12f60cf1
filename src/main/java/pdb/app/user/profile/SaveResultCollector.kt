/*
 * Reacts to the outcome of saving the profile to a collection. On success it shows a five second
 * toast whose change label opens the folder picker. On error it opens that picker directly through
 * the parent fragment manager. Any other state is ignored.
 */
package pdb.app.user.profile

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.common.collections.PickCollectionArgs
import pdb.app.common.collections.PickCollectionFolderSheet
import unnamed.LoadState
import unnamed.UserSettingPage
import pdb.app.wording.R as WordingR

class SaveResultCollector(private val fragment: ProfileDetailFragment) : FlowCollector<LoadState> {

    private fun handle(state: LoadState) {
        if (state == LoadState.SUCCESS) {
            val toast = AppToast.Companion.newBuilder().setStyle(R.drawable.ic_done)
                .setContent(fragment.getString(WordingR.string.common_saved_to_default_collection))
            val collectionOpener = PickCollectionOpener(fragment)
            // Clicking the toast's label runs PickCollectionOpener, which does nothing unless the
            // activity is a FragmentActivity.
            toast.setGravity(80).setLabel(fragment.getString(WordingR.string.common_Change)).setOffset(8)
                .setDuration(5000L).setClickListener(collectionOpener).showIfAllowed()
        } else if (state == LoadState.ERROR) {
            val sheet = PickCollectionFolderSheet.Companion
            val parentFragmentManager = fragment.parentFragmentManager
            val userId = fragment.userContext.userId
            val text = UserSettingPage.PROFILE.text
            val profileId = fragment.profileId
            sheet.showSheet(parentFragmentManager, PickCollectionArgs(userId, text, profileId))
        }
    }

    override suspend fun emit(value: LoadState) {
        handle(value)
    }
}
