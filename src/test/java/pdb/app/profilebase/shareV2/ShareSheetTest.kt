package pdb.app.profilebase.shareV2

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppPreferences
import unnamed.AuthApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AppContext
import unnamed.ShareLinks

/** K1: a post's share action opens the share sheet; "copy link" copies the text and link and closes it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareSheetTest {

    private val server = StubServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun sharePostSheetCopiesTheLink() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("cleo@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("cleo@example.test", server.lastEmailCode("cleo@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        AppPreferences.putString("user_id", "u3")
        UserContext.switchUser("u3", "cleo")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val link = ShareLinks.buildPostShareLink("t1", "b1")
        assertTrue(link.endsWith("/post/t1?boardID=b1"))

        // The post menu's share entry opens the sheet through the first share sheet's launcher.
        pdb.app.profilebase.share.ShareToSheet.show(activity.supportFragmentManager, "Which type plans the most?", link, "Post")
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("ShareToSheet") as ShareToSheet
        assertTrue(sheet.view is ShareContainer)

        ShareToSheetCopyLinkAction("Which type plans the most?\n$link", sheet).invoke()
        shadowOf(Looper.getMainLooper()).idle()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("Which type plans the most?\n$link", clip.getItemAt(0).text.toString())
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ShareToSheet") == null)
    }
}
