package pdb.app.common.images

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import pdb.app.base.ui.BaseActivity
import pdb.app.repo.common.PreviewImage
import unnamed.GroupType
import unnamed.addFragment
import unnamed.findActivity

/**
 * Full-screen viewer for a post's images; the pictures and where they came from travel as extras
 * into [ImagesPreviewFragment].
 */
class ImagesPreviewActivity : BaseActivity(fragmentContainer = true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shared-element enter transition waits until the pager shows the opened image.
        supportPostponeEnterTransition()
        if (savedInstanceState == null) {
            addFragment(ImagesPreviewFragment().apply { arguments = Bundle(intent.extras) }, tag = null)
        }
    }

    companion object {

        /**
         * Opens the viewer at [index] of [images]. [sharedView] (when given) grows into the
         * opened image under [transitionName]; [sourceTag] identifies the opener, which hears
         * back which image was last shown.
         */
        fun start(
            context: Context,
            sharedView: View?,
            images: List<PreviewImage>,
            index: Int,
            transitionName: String,
            id: String? = null,
            type: GroupType? = null,
            sourceId: String? = null,
            sourceTag: String? = null
        ) {
            val intent = Intent(context, ImagesPreviewActivity::class.java)
                .putParcelableArrayListExtra("uris", ArrayList(images))
                .putExtra("index", index)
                .putExtra("transitionName", transitionName)
                .putExtra("id", id)
                .putExtra("sourceType", type)
                .putExtra("parentID", sourceId)
                .putExtra("tag", sourceTag ?: transitionName)
            val activity: Activity? = context.findActivity()
            if (activity == null) {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            }
            val options = sharedView?.let {
                it.transitionName = transitionName
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, it, transitionName).toBundle()
            }
            activity.startActivity(intent, options)
        }
    }
}
