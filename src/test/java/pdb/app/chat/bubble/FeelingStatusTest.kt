package pdb.app.chat.bubble

import android.app.Application
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import stubserver.StubServer
import unnamed.ArouterFacade

/** H7: the feeling status sheet (route /user/feeling/status) sets the picked feeling on the server and in the user's info. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeelingStatusTest {

    @get:Rule
    val server = StubServer()

    @Test
    fun pickedFeelingIsSavedAndShown() {
        Start.storage(server)
        val me = Start.signIn(server, "mood@example.test").user.userID
        val context = UserContext.current()
        context.ensureUserInfo()
        context.refreshConfigs()
        Start.until("feelings in the user configs") { context.userConfigState.value.userPageConfig?.relationshipWordings?.size == 3 }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = ArouterFacade.build(Router.FEELING_STATUS).getFragment<BottomSheetDialogFragment>()!!
        sheet.show(activity.supportFragmentManager, "FeelingStatus")
        Start.until("the feelings listed") { ((sheet.view as? RecyclerView)?.adapter?.itemCount ?: 0) == 3 }
        val rows = sheet.view as RecyclerView
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        rows.getChildAt(1).performClick()

        Start.until("the sheet closed") { activity.supportFragmentManager.findFragmentByTag("FeelingStatus") == null }
        assertEquals(1, server.store.user(me).feeling)
        assertEquals(1, context.ensureUserInfo().value?.userFeeling)
    }
}
