/*
 * Shows the rewarded-coins animation dialog on the current activity, and does nothing when
 * ContextHolder2 returns no activity.
 */
package pdb.app

import kotlin.jvm.internal.Lambda
import unnamed.AnimationDialog
import unnamed.ContextHolder2

object CoinsAdLauncher : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        ContextHolder2.currentActivity()?.let { context ->
            AnimationDialog(context, "ad_rewarded_coins.json").show()
            Unit
        }
    }
}
