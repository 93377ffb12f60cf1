package pdb.app.notification

import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.user.UserProfileActivity
import unnamed.Analytics2
import unnamed.ToastConfig
import pdb.app.base.toast.SundayToastView

/** From the app's start: the local notification channel exists; a push that arrives while home shows becomes an in-app toast, and tapping it opens its jump link. */
@Config(application = App::class)
class PushToastTest : AppTest() {

    @Test
    fun aPushOnHomeShowsAToastThatOpensItsLink() {
        val app = Start.storage(server)
        val bob = Start.member(server, "bob", "bob@example.test")
        Start.member(server, "ann", "ann@example.test")
        Start.signIn(server, "ann@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        // The app's start makes the channel its notifications go to.
        Start.until("the notification channel") { NotificationManagerCompat.from(app).getNotificationChannel("Pdbee Notify") != null }

        val push = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "New follower")
            putString("gcm.n.body", "bob followed you")
            putString("jumpURL", "pdb://app/user/${bob.id}")
        }
        Robolectric.buildService(PDBFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(push))
        Start.idle()

        val toast = shadowOf(app).latestPopupWindow!!
        assertTrue(toast.isShowing)
        toast.contentView.performClick()
        assertTrue(Start.launch(shadowOf(app).nextStartedActivity) is UserProfileActivity)
    }

    /** A toast tells the listeners it is given when it shows and when it goes. */
    @Test
    fun aToastTellsItsShowAndHideListeners() {
        Start.storage(server)
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val told = mutableListOf<String>()
        val toast = SundayToastView(activity)
        toast.setup(ToastConfig(content = "Saved", showListener = { told += "shown" }, hideListener = { told += "hidden" }))
        toast.show()
        assertEquals(listOf("shown"), told)
        toast.hideToast(animated = false)
        Start.idle()
        assertEquals(listOf("shown", "hidden"), told)
    }
}
