package pdb.app.user.appsetting

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsActions
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import android.webkit.CookieManager
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.web.WebBrowserActivity
import pdb.app.base.wigets.VerificationCodeInput
import pdb.app.common.SimpleTextSheet
import pdb.app.common.UserContext
import pdb.app.common.auth.EmailBindOrVerifyFragment
import pdb.app.common.auth.EmailCodeVerifyFragment
import pdb.app.common.auth.EmailInputFragment
import pdb.app.user.R
import unnamed.ApiProvider
import unnamed.Appearance
import unnamed.UserApi
import unnamed.UserRepository

/** App language, bind an email and blocked users, from the settings screens. */
class AppSettingsTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
    }

    private fun settings(): AppSettingActivity {
        val settings = Start.launch(Intent(app, AppSettingActivity::class.java)) as AppSettingActivity
        Start.until("the settings page") { settings.findViewById<View>(R.id.settingLanguage) != null }
        return settings
    }

    /** A language picked in the settings' language sheet becomes the app's language and the account's on the server. */
    @Test
    fun appLanguagePickedInSettingsReachesTheServer() {
        val me = server.store.user(Start.signIn(server, "ann@example.test").user.userID)
        val settings = settings()
        settings.findViewById<View>(R.id.settingLanguage).performClick()
        val sheet = Screen.shown<LanguagePickerSheet>(settings)
        val other = Appearance.languages.first { it.code != "en" }
        Start.until("the languages to pick") { Screen.tap(sheet.requireView()) { it == other.displayName } }

        Start.until("the language on the server") { me.locale == other.code }
        assertEquals(other.code, AppCompatDelegate.getApplicationLocales()[0]?.language)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    /** From Manage account, for an account without an email: the code screen, with the address typed and its code mailed. */
    private fun emailCodeScreen(me: stubserver.User, settings: AppSettingActivity): VerificationCodeInput {
        me.apply { googleSub = "g1"; email = null }
        settings.findViewById<View>(R.id.setting_manage_account).performClick()
        Screen.shown<ManageAccountFragment>(settings).requireView().findViewById<View>(R.id.setting_account_email).performClick()
        val input = Screen.shown<EmailInputFragment>(settings).requireView()
        input.findViewById<EditText>(R.id.editEmail).setText("gil.new@example.test")
        input.findViewById<View>(R.id.common_ok).performClick()
        val verify = Screen.shown<EmailCodeVerifyFragment>(settings).requireView()
        Start.until("the mailed code") { server.lastEmailCode("gil.new@example.test") != null }
        return verify.findViewById<VerificationCodeInput>(R.id.codeInput).also { assertTrue("six boxes shown", (1..6).all { i -> it.getChildAt(i).background != null }) }
    }

    /** The mailed code binds the email; the sheet closes and Manage account shows it. */
    @Test
    fun emailIsBoundWithTheMailedCode() {
        val me = server.store.user(Start.signIn(server, "gil@example.test").user.userID)
        val settings = settings()
        val code = emailCodeScreen(me, settings)
        // On a fast line the bind's answer is back before the main thread has left the typed code's handler.
        Start.answeredAtOnce { code.focusEditText()!!.setText(server.lastEmailCode("gil.new@example.test")) }
        Start.until("the email bound on the server") { me.email == "gil.new@example.test" }
        Start.until("the sheet closed") { Screen.all(settings.supportFragmentManager).none { it is EmailBindOrVerifyFragment } }
        Start.until("the email on Manage account") { "gil.new@example.test" in Screen.texts(settings) }
    }

    /** A wrong code binds nothing; the code screen stays, ready for another code. */
    @Test
    fun wrongEmailCodeBindsNothing() {
        val me = server.store.user(Start.signIn(server, "gil@example.test").user.userID)
        val codeInput = emailCodeScreen(me, settings())
        val code = server.lastEmailCode("gil.new@example.test")!!
        // On a fast line the refusal is back before the main thread has left the typed code's handler.
        Start.answeredAtOnce { codeInput.focusEditText()!!.setText(if (code == "000000") "111111" else "000000") }
        Start.until("the wrong code refused") { server.store.emailCodes["gil.new@example.test"]?.attempts == 1 && codeInput.focusEditText()!!.isEnabled }
        assertNull(me.email)
        assertTrue(codeInput.isAttachedToWindow)
    }

    /** The privacy screen's region switch hides my region on the server, and its row stops naming it. */
    @Test
    fun regionSwitchOnThePrivacyScreenHidesMyRegion() {
        val ann = Start.login(server, "ann@example.test")
        val me = server.store.user(ann.user.userID).apply { regionCode = "DE"; regionDisplay = "Berlin, Germany" }
        Start.use(ann)
        // My account, which home loads at the app's start, gives the region.
        Start.until("my region") { UserContext.current().ensureUserInfo().value?.region?.shown == true }
        val privacy = Start.launch(Intent(app, AppPrivacySettingActivity::class.java))
        val row = app.getString(pdb.app.wording.R.string.show_my_region)
        Start.until("my region on the privacy screen") { Screen.node(privacy.window.decorView, "$row (Berlin, Germany)") != null }
        Screen.node(privacy.window.decorView, "$row (Berlin, Germany)")!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the region hidden on the server") { !me.regionShown }
        Start.until("the row without it") { Screen.node(privacy.window.decorView, row) != null }
        privacy.finish()
    }

    /** The privacy screen shows my personal info; my data's download is requested with the code mailed to my email, which the screen then tells. */
    @Test
    fun personalInfoAndDownloadDataWithTheCodeMailedToMyEmail() {
        Start.signIn(server, "dana@example.test")
        val privacy = Start.launch(Intent(app, AppPrivacySettingActivity::class.java)) as AppPrivacySettingActivity
        val account = ViewModelProvider(privacy)[ManageAccountViewModel::class.java]
        Start.until("my account info from the server") { "Email: dana@example.test" in account.informationFlow.value }
        val personal = app.getString(pdb.app.wording.R.string.setting_personal_info)
        Start.until("the privacy screen") { Screen.node(privacy.window.decorView, personal) != null }
        Screen.node(privacy.window.decorView, personal)!!.config[SemanticsActions.OnClick].action!!.invoke()
        val info = Screen.shown<SimpleTextSheet>(privacy)
        assertTrue(Screen.views(info.requireView()).any { it is TextView && "Email: dana@example.test" in it.text })
        info.dismiss()

        val row = app.getString(pdb.app.wording.R.string.setting_download_data)
        Screen.node(privacy.window.decorView, row)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the download alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.common_ok).performClick()

        // My email stands in the input, locked; the code mailed to it confirms the request.
        val input = Screen.shown<EmailInputFragment>(privacy).requireView()
        Start.until("my email") { input.findViewById<EditText>(R.id.editEmail).text.toString() == "dana@example.test" }
        input.findViewById<View>(R.id.common_ok).performClick()
        val verify = Screen.shown<EmailCodeVerifyFragment>(privacy).requireView()
        Start.until("the mailed code") { server.lastEmailCode("dana@example.test") != null }
        verify.findViewById<VerificationCodeInput>(R.id.codeInput).focusEditText()!!.setText(server.lastEmailCode("dana@example.test"))

        val requested = app.getString(pdb.app.wording.R.string.setting_requested_download_data_alert_content, "dana@example.test")
        Start.until("the request told") {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d ->
                Screen.views(d.window!!.decorView).any { it is TextView && it.text.toString() == requested }
            } == true
        }
        privacy.finish()
    }

    /**
     * The privacy screen's blocked-users row opens the server's blocked-users page in the app's browser, which sets the
     * user's cookie; with it the page lists the user blocked through the app, and its form unblocks them.
     */
    @Test
    fun blockedUsersRowOpensTheServersPageWhereAUserIsUnblocked() {
        val me = Start.signIn(server, "ann@example.test").user.userID
        runBlocking { UserRepository().blockUser(me, "u2") } // ben, as a profile's block does
        // The user's configs, which home loads at the app's start, give the link.
        UserContext.current().refreshConfigs()
        val privacy = Start.launch(Intent(app, AppPrivacySettingActivity::class.java))
        val row = app.getString(pdb.app.wording.R.string.setting_blocked_users)
        Start.until("the privacy screen") { Screen.node(privacy.window.decorView, row) != null }

        var page: Intent? = null
        Start.until("the blocked-users page") {
            Screen.node(privacy.window.decorView, row)!!.config[SemanticsActions.OnClick].action!!.invoke()
            page = shadowOf(app).nextStartedActivity
            page != null
        }
        assertEquals(WebBrowserActivity::class.java.name, page!!.component!!.className)
        val url = page!!.getStringExtra("Url")!!
        assertEquals("${server.baseUrl}/web/blocked", url)

        val browser = Start.launch(page!!)
        Start.until("the browser's cookie") { CookieManager.getInstance().getCookie(url).orEmpty().contains("access_token=") }
        val cookie = CookieManager.getInstance().getCookie(url)
        fun fetch(request: Request.Builder) = OkHttpClient().newCall(request.header("Cookie", cookie).build()).execute().use { it.body!!.string() }
        val listed = fetch(Request.Builder().url(url))
        assertTrue(listed.contains("<p>ben</p>"))
        val unblock = url.toHttpUrl().resolve(Regex("action=\"([^\"]+)\"").find(listed)!!.groupValues[1])!!
        assertFalse(fetch(Request.Builder().url(unblock).post(ByteArray(0).toRequestBody())).contains("ben"))
        val relation = runBlocking { ApiProvider.create(UserApi::class.java).getRelation(me, "u2") }.data
        assertEquals("none", relation.blockRelationStatus)
        browser.finish()
        privacy.finish()
    }
}
