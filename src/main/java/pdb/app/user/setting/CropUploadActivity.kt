/*
 * Hosts CropUploadFragment as this activity's only content. The companion start method packs the
 * source and saved URIs, aspect ratio, circle flag, type, immersive flag and onboarding flag into
 * intent extras under fixed keys. onCreate copies every extra unchanged into the fragment's
 * arguments, so the fragment must read exactly these key names, including the capitalized
 * "OnBoarding".
 */
package pdb.app.user.setting

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import pdb.app.base.ui.BaseActivity

import unnamed.addFragment
import unnamed.withArgs

class CropUploadActivity : BaseActivity(true) {

    companion object {
        fun start(
            context: Context,
            sourceUri: Uri,
            savedUri: Uri,
            aspectRatio: Float,
            isCircle: Boolean,
            type: Int,
            immersiveMode: Boolean,
            onBoarding: Boolean
        ) {
            context.startActivity(Intent(context, CropUploadActivity::class.java).apply {
                putExtra("sourceUri", sourceUri)
                putExtra("savedUri", savedUri)
                putExtra("aspectRatio", aspectRatio)
                putExtra("isCircle", isCircle)
                putExtra("immersiveMode", immersiveMode)
                putExtra("type", type)
                putExtra("OnBoarding", onBoarding)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addFragment(CropUploadFragment().withArgs {
            intent.extras?.let { putAll(it) }
        }, transition = null)
    }
}
