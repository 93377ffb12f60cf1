/*
 * Reacts to each save state from a collected flow. On SUCCESS it shows a five-second bottom toast
 * saying the item went to the default collection, with a Change label. On ERROR it opens the
 * collection folder picker sheet for the current user and source id. Any other state does nothing.
 * emit only forwards to onSaveResult.
 */
package pdb.app.profilebase.listdetail

import android.view.Gravity
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.common.collections.PickCollectionArgs
import pdb.app.common.collections.PickCollectionFolderSheet
import pdb.app.wording.R.string
import unnamed.LoadState
import unnamed.UserSettingPage

class SaveResultCollector(
    private val fragment: ProfileListDetailFragment,
    private val sourceId: String
) : FlowCollector<LoadState> {
    override suspend fun emit(value: LoadState) = onSaveResult(value)

    suspend fun onSaveResult(state: LoadState) {
        if (state == LoadState.SUCCESS) {
            // The Change label's click listener receives the fragment and sourceId.
            AppToast.newBuilder()
                .setStyle(R.drawable.ic_done)
                .setContent(fragment.getString(string.common_saved_to_default_collection))
                .setGravity(Gravity.BOTTOM)
                .setLabel(fragment.getString(string.common_Change))
                .setOffset(8)
                .setDuration(5000L)
                .setClickListener(CollectionSheetOpener(fragment, sourceId))
                .showIfAllowed()
        } else if (state == LoadState.ERROR) {
            // The sheet is keyed by the user id, the subcategory page text and this source id.
            PickCollectionFolderSheet.showSheet(
                fragment.parentFragmentManager,
                PickCollectionArgs(
                    fragment.userContext.userId,
                    UserSettingPage.SUBCATEGORY.text,
                    sourceId,
                ),
            )
        }
    }
}
