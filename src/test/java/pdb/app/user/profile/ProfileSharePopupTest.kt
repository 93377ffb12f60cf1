/*
 * Checks that a profile page offers a share popup some time after it loads when the profile's type
 * matches the viewer's, and that the popup is absent otherwise. setUp signs in a member whose mbti
 * is INTJ. open routes to a profile, launches the started activity and waits until the page has
 * its username and share link. popup forces a fixed-size layout and draw so the "SHARE" node can
 * be found.
 */
package pdb.app.user.profile

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router

/** Share: a character of the viewer's own type offers its share sheet in a popup a while after the page loads. */
class ProfileSharePopupTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        // The viewer's type, which decides whether the popup shows.
        Start.member(server, "eve", "eve@example.test").mbti = "INTJ"
        Start.signIn(server, "eve@example.test")
    }

    private fun open(profileId: String): ProfileDetailFragment {
        Router.toProfile(profileId)
        val activity = Start.launch(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ProfileDetailFragment>().single()
        // Waiting for shareLink as well matters because the sheet's "shareUrl" argument is later
        // compared with it.
        Start.until("profile shown") { screen.binding.tvUsername.text.isNotEmpty() && screen.profileViewModel.shareLink != null }
        return screen
    }

    private fun popup(activity: Activity) = activity.window.decorView.run {
        // Measuring, laying out and drawing at a fixed 1080x1920 gives the tree real bounds before
        // Screen.node searches it; boundsInWindow.center relies on them.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        Screen.node(this, "SHARE")
    }

    @Test
    fun sameTypePopupOpensTheShareSheet() {
        val screen = open("p1")
        val activity = screen.requireActivity()
        // The popup only appears a while after load, so the looper is idled before polling for it.
        Start.idle(6)
        Start.until("the share popup") { popup(activity) != null }
        val at = popup(activity)!!.boundsInWindow.center
        val t = SystemClock.uptimeMillis()
        // A DOWN then UP at the popup's centre, both stamped with the same time t, makes one tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, at.x, at.y, 0)) }
        Start.idle()
        val sheet = screen.parentFragmentManager.findFragmentByTag("ShareToSheet")!!
        assertEquals(screen.profileViewModel.shareLink, sheet.requireArguments().getString("shareUrl"))
        // Tapping the popup also clears its content from the UI state.
        assertNull(screen.profileViewModel.uiStateFlow.value.sharePopupContent)
        activity.finish()
    }

    @Test
    fun otherTypeGetsNoPopup() {
        val screen = open("p2")
        Start.idle(6)
        // After the same idle, a profile of another type shows no popup node and has no popup
        // content.
        assertNull(popup(screen.requireActivity()))
        assertNull(screen.profileViewModel.uiStateFlow.value.sharePopupContent)
        screen.requireActivity().finish()
    }
}
