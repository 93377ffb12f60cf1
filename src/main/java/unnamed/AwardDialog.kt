package unnamed

import androidx.fragment.app.FragmentActivity
import pdb.app.repo.award.Award

/**
 * Shows an award that was given (opened from a notification link): its picture, name and title.
 */
class AwardDialog(
    private val activity: FragmentActivity,
    private val award: Award,
) {
    fun show() {
        AppAlertDialog(
            activity,
            title = award.title,
            content = award.name,
        ).show()
    }
}
