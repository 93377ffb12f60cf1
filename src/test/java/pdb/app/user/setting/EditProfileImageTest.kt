package pdb.app.user.setting

import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import pdb.app.user.R
import pdb.app.user.setting.editname.ProfileEditUsernameFragment
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.network.aws.UploadSignedReqBody
import pdb.app.user.audio.LeaveUserAudioViewModel
import unnamed.RecordedAudio
import unnamed.UploadImageInfo

/** I7 (edit profile): a cropped avatar goes up through the settings view model and becomes the user's image; the screen opens by its route. */
class EditProfileImageTest : AppTest() {

    @Test
    fun croppedAvatarBecomesTheUsersImage() {
        val app = Start.storage(server)
        val data = Start.signIn(server, "ann@example.test")
        val me = data.user.userID
        Start.until("user info") { UserContext.current().ensureUserInfo().value != null }
        val file = File(app.cacheDir, "avatar.jpg").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }

        val viewModel = UserProfileSettingViewModel()
        viewModel.updateAvatar(UploadImageInfo(Uri.fromFile(file), UploadSignedReqBody.getAvatar()))
        Start.until("the upload") { viewModel.avatarState.value?.uploadDone == true }

        assertEquals(false, viewModel.avatarState.value?.isError)
        assertNotNull(server.store.user(me).imageKey)
        Start.until("the new image") { UserContext.current().ensureUserInfo().value?.image?.picURL?.startsWith("http") == true }

        // The edit-profile screen, opened by its route, shows my account.
        Router.toUserProfileSetting()
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the edit-profile screen") { data.user.userName in Screen.texts(activity) }
    }

    /** I8: a recorded voice intro goes up (sign, upload, save) and becomes my voice message; deleting it clears it. */
    @Test
    fun recordedVoiceIntroIsSavedAndDeleted() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "ann@example.test").user.userID
        val file = File(app.cacheDir, "voice.aac").apply { writeBytes(ByteArray(256) { it.toByte() }) }

        val viewModel = LeaveUserAudioViewModel()
        viewModel.uploadAudio(RecordedAudio(Uri.fromFile(file), 12f), false)
        Start.until("the voice upload") { viewModel.uiState().value.isUpdated == true }
        assertEquals(1, server.store.user(me).audios.size)

        viewModel.deleteAudio(false)
        Start.until("the removal") { viewModel.uiState().value.isDeleted == true }
        assertEquals(emptyList<String>(), server.store.user(me).audios)
    }

    /** I7: my name, edited from the edit-profile screen: an empty one can't be confirmed, one the server refuses shows the rules, a good one is saved. */
    @Test
    fun nameEditRefusesEmptyAndBadNamesAndSavesAGoodOne() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "ann@example.test").user.userID
        Router.toUserProfileSetting()
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("the name row") { activity.findViewById<View>(R.id.nameDivider) != null }
        activity.findViewById<View>(R.id.nameDivider).performClick()
        Start.until("the name editor") { activity.supportFragmentManager.fragments.any { it is ProfileEditUsernameFragment && it.isResumed } }
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<ProfileEditUsernameFragment>().single().requireView()
        val confirm = editor.findViewById<View>(pdb.app.base.R.id.appTopBarConfirm)
        val name = editor.findViewById<EditText>(R.id.editUsername)

        name.setText("")
        assertFalse(confirm.isEnabled)
        name.setText("a b")
        confirm.performClick()
        Start.until("the name rules") { editor.findViewById<View>(R.id.tvLetterLimit).isShown }
        assertNotEquals("a b", server.store.user(me).username)
        name.setText("annie_q")
        confirm.performClick()
        Start.until("the new name on the server") { server.store.user(me).username == "annie_q" }
    }
}
