/*
 * Shows LeaveUserAudioFragment once the base activity reports the user is ready, and calls
 * setupWindow before super.onCreate runs.
 */
package pdb.app.user.audio

import android.os.Bundle

import pdb.app.common.BaseUserActivity

import unnamed.addFragment
import unnamed.setupWindow

class LeaveUserAudioActivity : BaseUserActivity(true) {

    override fun onUserReady(savedInstanceState: Bundle?) {
        this.addFragment(LeaveUserAudioFragment(), tag = null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupWindow()
        super.onCreate(savedInstanceState)
    }
}
