package pdb.app.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.descendants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.im.birth.BirthConfirmActivity
import pdb.app.im.birth.BirthConfirmFragment
import unnamed.LoadState
import java.util.Calendar

/** The user confirms the preselected birth year on the age-gate screen, its dialog telling the age; the server stores it and the screen closes. */
class BirthConfirmTest : AppTest() {

    @Test
    fun confirmedYearIsSaved() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "ada@example.test").user.userID
        Router.tryRoute("pdb:///confirmbirth") // the deep link; the chat's age warning and the settings go the same way
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(activity is BirthConfirmActivity)
        activity.findViewById<View>(R.id.appTopBarConfirm).performClick()
        // The confirm dialog tells the age the year gives.
        val texts = (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).descendants.filterIsInstance<TextView>()
        assertTrue(texts.any { it.text.endsWith(" 13") })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.common_ok).performClick()
        Start.until("the screen closed") { activity.isFinishing }
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 13, server.store.users.getValue(me).birthYear)
    }

    /** A birth year the server refuses is not saved: its message shows and the screen stays open for another try. */
    @Test
    fun refusedYearKeepsTheScreen() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "ada@example.test").user.userID
        val before = server.store.users.getValue(me).birthYear
        Router.tryRoute("pdb:///confirmbirth")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as BirthConfirmActivity
        val model = activity.supportFragmentManager.fragments.filterIsInstance<BirthConfirmFragment>().single().getUserViewModel()
        // The wheel offers no year under 13; the server refuses one.
        model.updateBirthYear(Calendar.getInstance().get(Calendar.YEAR) - 5)
        Start.until("the refusal") { model.birthState().value.status == LoadState.ERROR }
        assertEquals("bad birth year", AppToast.toastEvent.value?.content)
        assertFalse(activity.isFinishing)
        assertEquals(before, server.store.users.getValue(me).birthYear)
    }
}
