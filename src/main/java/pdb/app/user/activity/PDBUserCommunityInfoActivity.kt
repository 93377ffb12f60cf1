/*
 * Hosts PDBUserCommunityFragment, passing all intent extras on as its arguments, and uses a
 * container-transform callback for shared-element exit transitions.
 */
package pdb.app.user.activity

import android.os.Bundle
import android.view.Window
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import pdb.app.base.ui.BaseActivity
import unnamed.showFragment
import unnamed.withArguments

class PDBUserCommunityInfoActivity : BaseActivity(true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate, because window features must be requested before any
        // content is added.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        with(window) {
            setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
            setSharedElementsUseOverlay(false)
        }
        super.onCreate(savedInstanceState)
        showFragment(PDBUserCommunityFragment().withArguments {
            putAll(intent.extras)
        }, tag = null)
    }

}
