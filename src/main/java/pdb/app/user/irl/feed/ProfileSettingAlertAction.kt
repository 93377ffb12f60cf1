/*
 * Handles an alert sheet action by opening the user profile settings, whichever action was picked.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.fundation.ActionAlertSheet

object ProfileSettingAlertAction : (ActionAlertSheet.Action) -> Unit {
    override fun invoke(it: ActionAlertSheet.Action) {
        Router.toUserProfileSetting()
    }
}
