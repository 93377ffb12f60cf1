/*
 * Action sheet callback that ignores which action was chosen and always routes to the user profile
 * settings.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.fundation.ActionAlertSheet

object ProfileSettingsHandler : Function1<ActionAlertSheet.Action, Unit> {
    override fun invoke(it: ActionAlertSheet.Action) {
        Router.toUserProfileSetting()
    }
}
