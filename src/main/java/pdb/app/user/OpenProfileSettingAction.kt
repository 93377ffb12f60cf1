/*
 * Action that routes to the user profile setting screen when invoked.
 */
package pdb.app.user

import pdb.app.base.router.Router

object OpenProfileSettingAction : () -> Unit {
    override fun invoke() {
        Router.toUserProfileSetting()
    }
}
