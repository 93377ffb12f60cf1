package lab.dooze.translator

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.profilebase.R
import stubserver.Reply
import unnamed.ContextHolder2

/** A reply's "translate" (long-press on its text, on its post's page) opens the translation sheet, which shows it in the app's language as the translation page gives it. */
@Config(qualifiers = "es")
class TranslatorSheetTest : AppTest() {

    @Test
    fun aReplyIsTranslatedIntoTheAppLanguage() {
        val app = Start.screen(server, "cleo@example.test")
        ContextHolder2.setActivity(WeakReference<Activity>(null)) // a new app holds no screen of an earlier test
        app.registerActivityLifecycleCallbacks(ActivityCallBack()) // as App does: the sheet opens over the activity on screen
        server.store.replies["r9"] = Reply("r9", "t1", "b1", "u2", "Hello friend", null, null)
        Router.toPost("t1", "b1")
        val post = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val list = post.findViewById<ViewGroup>(R.id.recyclerView)
        val row = { Screen.views(list).firstOrNull { it.id == R.id.tvCommentContent && (it as TextView).text.toString() == "Hello friend" } }
        Start.until("the reply listed") { row() != null }
        row()!!.performLongClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.translate_via_google).performClick()
        val sheet = { post.supportFragmentManager.findFragmentByTag("TranslatorSheet")?.view }
        Start.until("the translation") { Screen.node(sheet(), "Hola amigo") != null }
        post.finish()
    }
}
