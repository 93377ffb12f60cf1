package pdb.app.user.irl

import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.fundation.music.DeezerMusicPickerViewModel
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import pdb.app.repo.deezer.DeezerHeader
import pdb.app.repo.deezer.Track
import pdb.app.repo.irl.toIRLTrack
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AuthApi
import unnamed.IrlApi
import unnamed.LoadState2
import unnamed.SearchRequest
import java.time.Duration

/** H4: the music picker searches the catalogue (routed to the stand-in server) and the pick becomes the IRL track. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicPickerTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        ApiProvider.accessToken = null
    }

    @After
    fun tearDown() = server.shutdown()

    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun searchPicksATrackThatBecomesTheIrlTrack() = runBlocking {
        val vm = DeezerMusicPickerViewModel()
        // Paging before any search is refused.
        assertEquals(LoadState2.NONE, vm.trackFlow().first().loadState)

        vm.loadMusicPicker(true)
        waitFor { (vm.uiState.value.musics.value?.size ?: 0) > 1 }
        assertEquals(DeezerHeader, vm.uiState.value.musics.value!!.first())

        vm.submitRequest(SearchRequest("mila strand"))
        waitFor { !vm.uiState.value.searchMusicList.value.isNullOrEmpty() }
        val found = vm.uiState.value.searchMusicList.value!!
        assertEquals(listOf("Paper Orbit", "Morning Introvert"), found.map(Track::musicName))

        val email = "mia@example.test"
        val auth = ApiProvider.create(AuthApi::class.java)
        auth.sendEmailDigit(ReqBodySendEmailDigit(email))
        val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())
        val login = auth.emailCodeAuth(body).data
        ApiProvider.accessToken = login.accessToken
        val irl = ApiProvider.create(IrlApi::class.java)
        assertEquals("", irl.updateIrlTrack(login.user.userID, found.first().toIRLTrack()).error.code)
        assertEquals("Paper Orbit", irl.getIrlTrack(login.user.userID).data?.title)
    }
}
