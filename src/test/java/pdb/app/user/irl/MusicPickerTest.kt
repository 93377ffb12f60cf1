package pdb.app.user.irl

import android.app.Application
import pdb.app.Start
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.fundation.music.DeezerMusicPickerViewModel
import pdb.app.repo.deezer.DeezerHeader
import pdb.app.repo.deezer.Track
import pdb.app.repo.irl.toIRLTrack
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.IrlApi
import unnamed.LoadState2
import unnamed.SearchRequest

/** H4: the music picker searches the catalogue (routed to the stand-in server) and the pick becomes the IRL track. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicPickerTest {

    @get:Rule
    val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    @Test
    fun searchPicksATrackThatBecomesTheIrlTrack() = runBlocking {
        val vm = DeezerMusicPickerViewModel()
        // Paging before any search is refused.
        assertEquals(LoadState2.NONE, vm.trackFlow().first().loadState)

        vm.loadMusicPicker(true)
        Start.until { (vm.uiState.value.musics.value?.size ?: 0) > 1 }
        assertEquals(DeezerHeader, vm.uiState.value.musics.value!!.first())

        vm.submitRequest(SearchRequest("mila strand"))
        Start.until { !vm.uiState.value.searchMusicList.value.isNullOrEmpty() }
        val found = vm.uiState.value.searchMusicList.value!!
        assertEquals(listOf("Paper Orbit", "Morning Introvert"), found.map(Track::musicName))

        val login = Start.signIn(server, "mia@example.test")
        val irl = ApiProvider.create(IrlApi::class.java)
        assertEquals("", irl.updateIrlTrack(login.user.userID, found.first().toIRLTrack()).error.code)
        assertEquals("Paper Orbit", irl.getIrlTrack(login.user.userID).data?.title)
    }
}
