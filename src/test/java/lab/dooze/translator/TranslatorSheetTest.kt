package lab.dooze.translator

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Screen
import pdb.app.Start
import stubserver.StubServer

/** K6: a text opened in the translation sheet is shown in the app's language, as the translation page gives it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "es")
class TranslatorSheetTest {

    @get:Rule
    val server = StubServer()

    @Test
    fun translatesIntoTheAppLanguage() {
        Start.storage(server)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = TranslatorSheet().apply { arguments = Bundle().apply { putString("content", "Hello friend") } }
        sheet.show(activity.supportFragmentManager, "TranslatorSheet")
        Start.until("the translation") { Screen.node(sheet.view, "Hola amigo") != null }
    }
}
