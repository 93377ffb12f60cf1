/*
 * Hosts BirthConfirmFragment in the base activity's fragment container, and start opens the screen
 * from any Context.
 */
package pdb.app.im.birth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pdb.app.base.ui.BaseActivity

/** Asks the user to confirm the birth year (server error E403114); the screen is BirthConfirmFragment. */
class BirthConfirmActivity : BaseActivity(fragmentContainer = true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(fragmentContainerId, BirthConfirmFragment())
                .commit()
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, BirthConfirmActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a Context that is
            // not an Activity, such as an application context.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
