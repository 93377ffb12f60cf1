package pdb.app.user.setting

import android.Manifest
import android.app.Application
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.base.ui.ColOptionSelectSheet
import pdb.app.base.wigets.OptionPickerListView
import pdb.app.base.wigets.post.RecordingView
import pdb.app.base.wigets.post.RecoderView
import pdb.app.common.UserContext
import pdb.app.fundation.LanguagePickerSheetV2
import pdb.app.user.R
import pdb.app.user.audio.LeaveUserAudioFragment
import pdb.app.user.setting.editbio.ProfileEditBioFragment
import pdb.app.user.setting.education.DegreeLevelSheet
import pdb.app.user.setting.education.EducationFragment
import pdb.app.user.setting.education.GraduationYearSheet
import pdb.app.base.wigets.wheelview.WheelView
import android.view.MotionEvent
import pdb.app.user.setting.languages.UserLanguagesSettingFragment
import pdb.app.user.setting.personality.PersonalityPickFragment
import pdb.app.user.UserHobbiesActivity
import stubserver.Collection as Folder

/** Bio, pronoun, languages, education, hobbies and voice intro, each from its row of the edit-profile screen. */
class ProfileEditorsTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
    }

    private fun editScreen(): FragmentActivity {
        // The user's configs (pronouns, languages, degrees on offer), which home loads at the app's start.
        UserContext.current().refreshConfigs()
        Start.until("my configs") { UserContext.current().userConfigState.value.pronounsConfig != null }
        Router.toUserProfileSetting()
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("the edit-profile rows") { activity.findViewById<View>(R.id.bioAction) != null }
        return activity
    }

    /** My bio, typed in its editor, reaches the server, the editor closes and the edit screen shows it, also in the editor opened again. */
    @Test
    fun bioFromItsEditorIsSavedAndShown() {
        val me = Start.signIn(server, "ann@example.test").user.userID
        val activity = editScreen()
        activity.findViewById<View>(R.id.bioAction).performClick()
        val editor = Screen.shown<ProfileEditBioFragment>(activity).requireView()
        editor.findViewById<EditText>(R.id.editBio).setText("Chess on Sundays.")
        val confirm = editor.findViewById<View>(R.id.appTopBarConfirm)
        Start.until("the confirm button") { confirm.isEnabled }
        // On a fast line the bio's answer is back before the main thread has left the confirm's click.
        Start.answeredAtOnce { confirm.performClick() }

        Start.until("the bio on the server") { server.store.user(me).bio == "Chess on Sundays." }
        Start.until("the editor closed") { Screen.all(activity.supportFragmentManager).none { it is ProfileEditBioFragment } }
        Start.until("the bio on the edit screen") { "Chess on Sundays." in Screen.texts(activity) }
        activity.findViewById<View>(R.id.bioAction).performClick()
        assertEquals("Chess on Sundays.", Screen.shown<ProfileEditBioFragment>(activity).requireView().findViewById<EditText>(R.id.editBio).text.toString())
    }

    /** A speaking language added through the languages screen's sheet reaches the server and is listed. */
    @Test
    fun speakingLanguageAddedFromTheLanguagesScreen() {
        val me = Start.signIn(server, "ann@example.test").user.userID
        val activity = editScreen()
        activity.findViewById<View>(R.id.languagesAction).performClick()
        Screen.shown<UserLanguagesSettingFragment>(activity)
        val add = app.getString(pdb.app.wording.R.string.common_add_language)
        Start.until("the add cell") { add in Screen.texts(activity) } // the texts lay out the page, whose groups come after its first layout
        // The first add cell is the speaking group's.
        Screen.node(activity.window.decorView, add)!!.config[SemanticsActions.OnClick].action!!.invoke()
        val sheet = Screen.shown<LanguagePickerSheetV2>(activity)
        Start.until("the languages to pick") { Screen.tap(sheet.requireView()) { it.startsWith("Deutsch") } }

        Start.until("the language on the server") { server.store.user(me).speaking == listOf("en", "de") }
        Start.until("the language listed") { Screen.texts(activity).any { it.startsWith("Deutsch") } }
    }

    /** My pronoun, picked on the personality page of the flairs row, reaches the server and my account. */
    @Test
    fun pronounPickedOnThePersonalityPageIsSaved() {
        val me = Start.member(server, "ann", "ann@example.test")
        Start.signIn(server, "ann@example.test")
        val activity = editScreen()
        Start.until("my account") { UserContext.current().ensureUserInfoState().value != null }
        activity.findViewById<View>(R.id.flairsAction).performClick()
        val pronouns = Screen.shown<PersonalityPickFragment>(activity).requireView().findViewById<OptionPickerListView>(R.id.rvPronounOptions)
        Start.until("the pronoun row") { pronouns.getChildAt(0) != null }
        pronouns.getChildAt(0).performClick()
        val sheet = Screen.shown<ColOptionSelectSheet>(activity)
        Start.until("the pronouns to pick") { Screen.tap(sheet.requireView()) { it == "they/them" } }

        Start.until("the pronoun on the server") { me.pronouns == listOf("they/them") }
        Start.until("the pronoun in my account") { UserContext.current().ensureUserInfoState().value?.genderStatus?.pronouns == listOf("they/them") }
    }

    /** Education: a degree picked in its sheet and the institution typed reach the server. */
    @Test
    fun educationFromItsScreenIsSaved() {
        val me = server.store.user(Start.signIn(server, "ann@example.test").user.userID)
        val activity = editScreen()
        activity.findViewById<View>(R.id.degreeAction).performClick()
        val education = Screen.shown<EducationFragment>(activity).requireView()
        education.findViewById<View>(R.id.degreeAction).performClick()
        val sheet = Screen.shown<DegreeLevelSheet>(activity)
        Start.until("the degree levels") { Screen.tap(sheet.requireView()) { it == "High school" } }
        Screen.views(education.findViewById(R.id.institutionAction)).filterIsInstance<EditText>().single().setText("Ridge High")
        education.findViewById<View>(R.id.appTopBarConfirm).performClick()

        // The server writes the institution and then the level in one answer, under its store's lock: read under it, not between them.
        Start.until("the education on the server") { synchronized(server.store) { me.institution == "Ridge High" } }
        assertEquals("2", me.educationLevel)
    }

    /** A graduation year turned to on the education screen's year wheel reaches the server. */
    @Test
    fun graduationYearFromTheWheelIsSaved() {
        val me = server.store.user(Start.signIn(server, "ann@example.test").user.userID)
        val activity = editScreen()
        activity.findViewById<View>(R.id.degreeAction).performClick()
        val education = Screen.shown<EducationFragment>(activity).requireView()
        education.findViewById<View>(R.id.graduationAction).performClick()
        val sheet = Screen.shown<GraduationYearSheet>(activity).requireView()
        val wheel = sheet.findViewById<WheelView>(R.id.wheelView)
        // A finger drags the wheel up by three years and rests before letting go.
        val rows = 3 * wheel.mItemHeight
        fun touch(action: Int, at: Long, y: Int) = wheel.dispatchTouchEvent(MotionEvent.obtain(0, at, action, 10f, 300f + y, 0))
        touch(MotionEvent.ACTION_DOWN, 0, 0)
        touch(MotionEvent.ACTION_MOVE, 50, -rows)
        touch(MotionEvent.ACTION_UP, 1_000, -rows)
        val year = wheel.currentItem.toString().toInt()
        sheet.findViewById<View>(pdb.app.base.R.id.appTopBarConfirm).performClick()
        education.findViewById<View>(R.id.appTopBarConfirm).performClick()

        Start.until("the year on the server") { me.graduationYear == year }
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 2, year)
    }

    /** The hobbies row opens the hobbies page, which lists the folders I made. */
    @Test
    fun hobbiesRowListsMyFolders() {
        val me = Start.signIn(server, "ann@example.test").user.userID
        listOf("Villains", "Heroes").forEach { server.store.newId("col").let { id -> server.store.collections[id] = Folder(id, me, it, "") } }
        val activity = editScreen()
        activity.findViewById<View>(R.id.hobbiesAction).performClick()
        val hobbies = Start.launch(shadowOf(app).nextStartedActivity)
        assertEquals(UserHobbiesActivity::class.java, hobbies.javaClass)
        Start.until("both folders listed") { Screen.texts(hobbies).containsAll(listOf("Villains", "Heroes")) }
        hobbies.finish()
    }

    /** A voice intro recorded in its sheet: a take under ten seconds can't be stopped; a longer one is confirmed and saved. */
    @Test
    fun voiceIntroRecordedInItsSheetIsSaved() {
        val me = server.store.user(Start.signIn(server, "ann@example.test").user.userID).apply { birthYear = 1990 } // an adult
        unnamed.AudioPermissionAlert.markAudioPermissionRequested() // the microphone asked for and refused before
        val activity = editScreen()
        Start.until("my account") { UserContext.current().ensureUserInfoState().value != null }
        activity.findViewById<View>(R.id.voiceOverlay).performClick()
        val sheet = Screen.shown<LeaveUserAudioFragment>(activity).requireView()
        val record = sheet.findViewById<RecordingView>(R.id.recordingView)
        record.performClick() // its alert, both buttons worded
        val alert = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(listOf(pdb.app.base.R.id.tvNotNow, pdb.app.base.R.id.tvNotifyMe).all { alert.findViewById<android.widget.TextView>(it).text.isNotEmpty() })
        alert.findViewById<View>(pdb.app.base.R.id.tvNotNow).performClick()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

        record.performClick()
        assertEquals(RecordingView.RecordingState.Recording, record.state)
        record.performClick()
        assertEquals(RecordingView.RecordingState.Recording, record.state)
        Thread.sleep(10_200)
        record.performClick()
        assertEquals(RecordingView.RecordingState.Recorded, record.state)
        // An adult's take offers the airplane, checked, with its words; a finger on the words unchecks it.
        val airPlane = sheet.findViewById<android.widget.TextView>(R.id.tvUpdateAirPlane)
        val check = sheet.findViewById<android.widget.CheckBox>(R.id.airPlaneCheck)
        assertEquals(app.getString(pdb.app.wording.R.string.user_audio_update_to_air_plane), airPlane.text.toString())
        Start.until("the option laid out") { airPlane.width > 0 && check.isChecked }
        val at = IntArray(2).also { airPlane.getLocationInWindow(it) }
        val t = android.os.SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { sheet.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, at[0] + airPlane.width / 2f, at[1] + airPlane.height / 2f, 0)) }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(false, check.isChecked)
        // The microphone: Robolectric's recorder writes no sound, so the take's file gets a short one here.
        val player = sheet.findViewById<RecoderView>(R.id.audioPlayer)
        val take = File((RecoderView::class.java.getDeclaredField("recordedUri").apply { isAccessible = true }.get(player) as Uri).path!!)
        take.writeBytes(ByteArray(256) { it.toByte() })
        sheet.findViewById<View>(R.id.ivConfirm).performClick()

        Start.until("the voice intro on the server") { me.audios.size == 1 }
        Start.until("the sheet closed") { Screen.all(activity.supportFragmentManager).none { it is LeaveUserAudioFragment } }
    }
}
