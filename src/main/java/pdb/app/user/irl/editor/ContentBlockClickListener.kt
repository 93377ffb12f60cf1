/*
 * Handles button clicks in the content-block dialog by view id. The ok button relaunches the media
 * picker so the user can replace the media, and the cancel button opens the guidelines page in the
 * in-app browser.
 */
package pdb.app.user.irl.editor

import android.view.View
import pdb.app.base.R
import unnamed.PickImageRequest
import pdb.app.base.web.WebBrowserActivity

internal class ContentBlockClickListener(private val fragment: StoryEditorFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        when (view.id) {
            R.id.common_ok -> {
                fragment.mediaPickerLauncher.launch(PickImageRequest.create())
            }

            R.id.common_cancel -> {
                WebBrowserActivity.open(fragment.requireContext(), "https://www.guidelines.example/rules_guidelines#in_app")
            }
        }
    }
}
