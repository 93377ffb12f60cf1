package lab.dooze.translator

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start

/** K6: a text opened in the translation sheet is shown in the app's language, as the translation page gives it. */
@Config(qualifiers = "es")
class TranslatorSheetTest : AppTest() {

    @Test
    fun translatesIntoTheAppLanguage() {
        Start.storage(server)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = TranslatorSheet().apply { arguments = Bundle().apply { putString("content", "Hello friend") } }
        sheet.show(activity.supportFragmentManager, "TranslatorSheet")
        Start.until("the translation") { Screen.node(sheet.view, "Hola amigo") != null }
    }
}
