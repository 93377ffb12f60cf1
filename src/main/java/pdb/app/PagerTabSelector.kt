/*
 * Selects the pager tab with the given tag through AppUtils.doOnStart, but only if the activity
 * reports no touch.
 */
package pdb.app

import unnamed.AppUtils

class PagerTabSelector(
    private val activity: HomeActivity,
    private val pagerAdapter: HomeActivity.TabManager,
) {
    suspend operator fun invoke(tag: String) {
        if (!activity.hasTouchedOf()) {
            AppUtils.doOnStart(
                activity.lifecycle,
                true,
            ) {
                // The check is repeated when the block runs, so a touch recorded in the meantime
                // skips the selection.
                if (!activity.hasTouchedOf()) {
                    HomeActivity.selectTabByTag(activity, pagerAdapter, tag)
                }
            }
        }
    }
}
