package pdb.app.chat

import pdb.app.base.router.Router

/** () → Unit: open profile settings screen.  */
object OpenProfileSettingAction : () -> Unit {
    override fun invoke() {
        Router.toUserProfileSetting()
    }
}
