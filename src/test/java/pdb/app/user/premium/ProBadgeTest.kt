/*
 * Checks that a signed-in user who is not pro sees a badge by a pro member's name and that tapping
 * it opens the subscription page. The test seeds both members, signs in the plain one, starts the
 * launcher, and routes to the pro member's profile. It waits for a visible image inside the name
 * view, taps it, and reads the next started activity's intent.
 */
package pdb.app.user.premium

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.core.view.children
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.common.web.PDBHybirdActivity
import pdb.app.user.UserProfileFragment
import pdb.app.base.ui.PDBImageView
import unnamed.Analytics2

/** A pro user's profile shows the pro badge by the name; a tap on it opens the subscription page. */
@Config(application = App::class)
class ProBadgeTest : AppTest() {

    @Test
    fun proBadgeOnAProfileOpensTheSubscriptionPage() {
        val app = Start.storage(server)
        // The badge depends on this flag on the member's server record, not on the viewer's own
        // status.
        val pia = Start.member(server, "pia", "pia@example.test").apply { isPro = true }
        Start.member(server, "plain", "plain@example.test")
        Start.signIn(server, "plain@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        Start.launch(Intent(app, LauncherActivity::class.java))

        Router.toUser(pia.id)
        // Router.toUser only starts an intent; Robolectric records it, and Start.launch builds the
        // profile activity from it.
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val profile = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        // This is a lambda, so each poll re-reads the name view's children; the badge may only
        // appear after the profile loads.
        val badge = { profile.binding.tvName.children.filterIsInstance<PDBImageView>().firstOrNull { it.visibility == View.VISIBLE } }
        Start.until("the pro badge") { badge() != null }
        badge()!!.performClick()

        val page = shadowOf(app).nextStartedActivity
        assertEquals(PDBHybirdActivity::class.java.name, page.component!!.className)
        assertEquals("subscription", page.getStringExtra("deeplinkUrl")!!.substringAfterLast('/'))
    }
}
