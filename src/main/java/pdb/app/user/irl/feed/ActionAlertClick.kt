/*
 * Ignores which alert-sheet action was chosen and always routes to the user profile setting.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.fundation.ActionAlertSheet

object ActionAlertClick : (ActionAlertSheet.Action) -> Unit {
    override fun invoke(action: ActionAlertSheet.Action) {
        Router.toUserProfileSetting()
    }
}
