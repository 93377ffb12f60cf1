/*
 * Start.storage(server) comes before the activity is built, and Start.idle() runs before the
 * settings fragment is looked up. The test then writes the domain into the "api_domain" preference
 * directly, finishes the activity, and reads back both the saved domain and the code the activity
 * set.
 */
package pdb.app.tweak

import androidx.preference.EditTextPreference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.Start
import unnamed.AppPreferences

/** The tweaks screen sets the API domain; leaving it after a domain change tells the caller to restart (912). */
@Config(application = App::class)
class TweaksTest : AppTest() {

    @Test
    fun domainChangeIsSavedAndReported() {
        Start.storage(server)
        val controller = Robolectric.buildActivity(TweaksActivity::class.java).setup()
        Start.idle()
        val activity = controller.get()
        val settings = activity.supportFragmentManager.findFragmentById(R.id.settings) as TweaksActivity.SettingsFragment
        // The trailing slash is kept: the stored domain must equal this exact string, so a saved
        // value without the slash would fail the first check.
        val domain = server.baseUrl + "/"
        // Setting the text directly stands in for typing in the field; no edit dialog is opened.
        settings.findPreference<EditTextPreference>("api_domain")!!.text = domain
        // The activity is finished before either check, so the result code is read as it stands
        // after leaving.
        activity.finish()
        assertEquals(domain, AppPreferences.getApiDomain())
        assertEquals(912, shadowOf(activity).resultCode)
    }
}
