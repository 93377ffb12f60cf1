/*
 * A toast click listener that opens the collection folder picker sheet. The sheet gets the
 * fragment user's id, the subcategory group type text and the source id given at construction.
 */
package pdb.app.profilebase.listdetail

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import pdb.app.common.collections.PickCollectionArgs
import pdb.app.common.collections.PickCollectionFolderSheet
import unnamed.ToastClickListener
import unnamed.GroupType

class CollectionSheetOpener(
    private val fragment: ProfileListDetailFragment,
    private val sourceId: String
) : ToastClickListener {
    override fun onToastClick(view: View, activity: Activity) {
        // The sheet is shown through a support fragment manager, so clicks from any other activity
        // type do nothing.
        if (activity !is FragmentActivity) return
        PickCollectionFolderSheet.showSheet(
            activity.supportFragmentManager,
            PickCollectionArgs(
                fragment.userContext.userId,
                GroupType.SUBCATEGORY.text,
                sourceId
            )
        )
    }
}
