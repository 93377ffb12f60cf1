/*
 * Handles a toast click by opening the collection folder picker sheet for the current user and
 * profile, tagged with the profile settings page text. It returns without effect when the activity
 * is not a FragmentActivity, because the sheet is shown through that activity's support fragment
 * manager.
 */
package pdb.app.user.profile

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import pdb.app.common.collections.PickCollectionArgs
import pdb.app.common.collections.PickCollectionFolderSheet
import unnamed.ToastClickListener
import unnamed.UserSettingPage

class PickCollectionOpener(private val fragment: ProfileDetailFragment) : ToastClickListener {

    override fun onToastClick(view: View, activity: Activity) {
        if (activity !is FragmentActivity) {
            return
        }
        val sheet = PickCollectionFolderSheet.Companion
        val supportFragmentManager = activity.supportFragmentManager
        val userId = fragment.userContext.userId
        val text = UserSettingPage.PROFILE.text
        val profileId = fragment.profileId
        sheet.showSheet(supportFragmentManager, PickCollectionArgs(userId, text, profileId))
    }
}
