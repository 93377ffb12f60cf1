package pdb.app.common.collections

import android.app.Application
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import pdb.app.repo.collections.CreateCollectionBody
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.CollectionSaveTask
import unnamed.CollectionService

/** J4: the folder picker lists the default and the user's folders for an item, and saving marks the folder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SaveToFolderTest {

    private val server = StubServer()
    private lateinit var userId: String

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("ann@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("ann@example.test", server.lastEmailCode("ann@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        AppPreferences.putString("user_id", data.user.userID)
        UserContext.switchUser(data.user.userID, data.user.userName)
        userId = data.user.userID
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun pickAFolderAndSaveTheProfileIntoIt() = runBlocking {
        val created = ApiProvider.retrofit.create(CollectionService::class.java)
            .createCollection(CreateCollectionBody("Villains", "")).data!!.collection
        val viewModel = PickCollectionFolderViewModel()
        viewModel.fetchFolders(userId, "profile", "p1").toList()
        val folders = viewModel.state.value.result!!
        assertEquals(listOf("profile", created.id), folders.map { it.id })
        assertTrue(folders.none { it.isSaved })

        val task = CollectionSaveTask(userId, "profile", "p1", created.id, null, created.title, true)
        task.execute(false)
        assertTrue(task.collectedByCreated)

        viewModel.reset()
        viewModel.fetchFolders(userId, "profile", "p1").toList()
        assertEquals(listOf(false, true), viewModel.state.value.result!!.map { it.isSaved })
    }
}
