/*
 * Callback that launches the activity's avatar picker with a newly created PickImageRequest.
 */
package pdb.app.onboarding

import unnamed.PickImageRequest

class ActivityLauncherAction(private val activity: OnboardingActivity) : () -> Unit {
    override fun invoke() {
        activity.avatarLauncher.launch(PickImageRequest.create())
    }
}
