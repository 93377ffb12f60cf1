package pdb.app.user.irl

import android.graphics.PixelFormat
import android.widget.TextView
import androidx.core.view.descendants
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.SearchInput
import pdb.app.fundation.R as MusicR
import pdb.app.fundation.music.DeezerMusicPicker
import pdb.app.user.R
import pdb.app.wording.R as WordingR

/** From the profile settings (route /user/profile/setting), the IRL music entry opens the music picker; a search with no match shows the picker's empty text; the track found and picked becomes my IRL track on the server. */
class MusicPickerTest : AppTest() {

    @Test
    fun pickedTrackBecomesTheIrlTrack() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "mia@example.test").user.userID
        Router.toUserProfileSetting()
        // The router starts the settings activity by intent; Robolectric records it,
        // nextStartedActivity returns it, and Start.launch builds the activity from that intent.
        val settings = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("the IRL music entry") { settings.findViewById<android.view.View>(R.id.irlMusicFalseAction)?.isShown == true }
        settings.findViewById<android.view.View>(R.id.irlMusicFalseAction).performClick()

        Start.until("the music picker") { settings.supportFragmentManager.findFragmentByTag("DeezerMusicPicker")?.view != null }
        val picker = settings.supportFragmentManager.findFragmentByTag("DeezerMusicPicker") as DeezerMusicPicker
        val view = picker.requireView()
        // This query finds no track, so the result list shows its empty text.
        view.findViewById<SearchInput>(MusicR.id.searchInput).setText("Vxqzt")
        // The empty text is the three wording strings joined by newlines, so the check must match
        // that whole joined text.
        val empty = listOf(WordingR.string.common_empty_desc, WordingR.string.common_or, WordingR.string.deezer_not_available_hint).joinToString("\n") { picker.getString(it) }
        Start.until("the empty text for no match") { view.findViewById<RecyclerView>(MusicR.id.rvSearchMusic).descendants.any { it is TextView && it.isShown && it.text.toString() == empty } }
        view.findViewById<SearchInput>(MusicR.id.searchInput).setText("Mila")
        // The track results come from the first adapter inside the ConcatAdapter, and the test
        // waits for two of them.
        val results = (view.findViewById<RecyclerView>(MusicR.id.rvSearchMusic).adapter as ConcatAdapter).adapters.first() as BaseAdapter<*>
        Start.until("tracks found for 'Mila'") { results.itemCount == 2 }
        // An opaque background on the search list means the results hide the charts drawn beneath
        // it.
        assertEquals("the results cover the charts", PixelFormat.OPAQUE, view.findViewById<RecyclerView>(MusicR.id.rvSearchMusic).background?.opacity)
        // Position 0 is the first track found, which the server must then store as "Paper Orbit".
        picker.onItemClick(results, view, 0)

        Start.until("the IRL track saved") { server.store.user(me).track?.get("title") == "Paper Orbit" }
        Start.until("the IRL music shown") { settings.findViewById<android.view.View>(R.id.irlMusicAction).isShown }
    }

    /** A track I already have on the server shows on the IRL music entry when the settings open. */
    @Test
    fun myTrackShowsWhenTheSettingsOpen() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "mia@example.test").user.userID
        // The stored track holds the same string fields the picker saves.
        server.store.user(me).track = mapOf("albumCover" to "cover.jpg", "artistName" to "Artist", "previewURL" to "preview.mp3", "provider" to "deezer", "title" to "Song", "trackID" to "t1")
        Router.toUserProfileSetting()
        val settings = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("my track on the IRL music entry") { settings.findViewById<android.view.View>(R.id.irlMusicAction)?.isShown == true }
    }
}
