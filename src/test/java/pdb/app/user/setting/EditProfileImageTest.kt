package pdb.app.user.setting

import android.app.Activity
import android.content.Intent
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotEquals
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import pdb.app.user.R
import pdb.app.user.setting.editname.ProfileEditUsernameFragment
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.user.audio.LeaveUserAudioViewModel
import unnamed.RecordedAudio

/** Edit profile: an avatar picked on the edit-profile screen becomes the user's image; a voice intro; the name editor. */
class EditProfileImageTest : AppTest() {

    /** An avatar picked on the edit-profile screen is cropped, goes up in the three upload steps and becomes my image. */
    @Test
    fun avatarPickedOnTheEditScreenBecomesMyImage() {
        Start.storage(server)
        val me = Start.signIn(server, "ann@example.test").user.userID
        val crop = pickAvatar()
        crop()!!.requireView().findViewById<View>(pdb.app.common.R.id.tvConfirm).performClick()

        Start.until("the avatar on the server") { server.store.user(me).imageKey != null }
        val key = server.store.user(me).imageKey!!
        assertEquals("image/jpeg", server.store.uploads.getValue(key).contentType)
        Start.until("the new image in my user info") { UserContext.current().ensureUserInfo().value?.image?.picURL?.contains(key) == true }
        Start.until("the crop page closed") { crop() == null }
    }

    /** An avatar that can't go up shows at once, then my image from before comes back and the crop page stays. */
    @Test
    fun avatarThatCannotGoUpGivesBackMyImage() {
        Start.screen(server)
        val crop = pickAvatar()
        val before = UserContext.current().ensureUserInfo().value!!.image
        server.shutdown()
        crop()!!.requireView().findViewById<View>(pdb.app.common.R.id.tvConfirm).performClick()

        Start.until("the cropped avatar shown") { UserContext.current().ensureUserInfo().value?.image?.picURL?.startsWith("file:") == true }
        Start.until("my image from before") { UserContext.current().ensureUserInfo().value?.image == before }
        assertNotNull(crop())
    }

    /** Opens the edit-profile screen by its route, taps the avatar row and picks an image: gives the crop page once it shows. */
    private fun pickAvatar(): () -> CropUploadFragment? {
        Router.toUserProfileSetting()
        val activity = Start.launch(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity) as FragmentActivity
        Start.until("the avatar row") { activity.findViewById<View>(R.id.avatarDivider) != null }
        val image = File(activity.cacheDir, "picked.png").also { ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", it) }
        activity.findViewById<View>(R.id.avatarDivider).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val crop = { Screen.all(activity.supportFragmentManager).filterIsInstance<CropUploadFragment>().firstOrNull { it.isResumed } }
        Start.until("the crop page") { crop() != null }
        return crop
    }

    /** A recorded voice intro goes up (sign, upload, save) and becomes my voice message; deleting it clears it. */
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

    /** My name, edited from the edit-profile screen: an empty one can't be confirmed, one the server refuses shows the rules, a good one is saved. */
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
