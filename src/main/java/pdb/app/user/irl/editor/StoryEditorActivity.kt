/*
 * Hosts StoryEditorFragment in an immersive, edge-to-edge activity. All intent extras are copied
 * into the fragment's arguments.
 */
package pdb.app.user.irl.editor

import android.os.Bundle
import pdb.app.base.R.color
import pdb.app.base.ui.BaseActivity
import unnamed.EdgeToEdgeHost
import unnamed.RemoteConfigManager
import unnamed.getColorCompat
import unnamed.replaceFragment
import unnamed.setActivityNavBarColor
import unnamed.withArguments

class StoryEditorActivity : BaseActivity(immersion = true), EdgeToEdgeHost {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setActivityNavBarColor(getColorCompat(color.bg_01))
        val fragment = StoryEditorFragment().withArguments {
            intent.extras?.let(this::putAll)
        }
        replaceFragment(fragment, tag = null)
    }

    /**
     * When the remote flag is off, super is skipped and the activity saves no instance state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val enable = RemoteConfigManager.isHomeSaveStateEnabled()
        if (enable) {
            super.onSaveInstanceState(outState)
        }
    }

}
