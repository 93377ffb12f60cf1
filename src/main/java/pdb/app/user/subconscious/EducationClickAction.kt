/*
 * Handles the add-education button by recording an analytics event, clearing the overlay, then
 * routing to the education subpage of profile settings.
 */
package pdb.app.user.subconscious

import pdb.app.base.R
import pdb.app.base.router.Router
import unnamed.Analytics2

internal class EducationClickAction(
    private val activity: SubconsciousActivity,
) : () -> Unit {

    override fun invoke() {
        // 统计补全信息事件
        Analytics2.track("fortuneCompleteEducationClick")
        activity.getViewModel().clearOverlay()
        Router.toUserProfileSetting(subPageId = R.id.add_edu_action)
    }
}
