/*
 * Hosts the inbox: once the user is ready it adds InboxNotifyFragment, sets up shared-element
 * content transitions while the window is created, and asks for an in-app rating on teardown.
 */
package pdb.app.inbox

import android.os.Bundle
import android.view.Window
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import pdb.app.common.BaseUserActivity
import pdb.app.wording.R
import unnamed.addFragment
import unnamed.promptInAppRateDefaults

class InboxActivity : BaseUserActivity(true) {

    override fun onUserReady(savedInstanceState: Bundle?) {
        addFragment(InboxNotifyFragment())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //准备转场动画
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        window.sharedElementsUseOverlay = false
        // The feature request and callback are set before super.onCreate, since Android rejects
        // window feature requests once content is set.
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        promptInAppRateDefaults(
            R.string.open_notification_by_chat_alert_hint,
            source = "exit_inbox"
        )
    }
}
