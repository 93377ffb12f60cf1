package pdb.app.user.setting

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Start
import pdb.app.common.UserContext
import pdb.app.network.aws.UploadSignedReqBody
import stubserver.StubServer
import unnamed.UploadImageInfo

/** I7 (edit profile): a cropped avatar goes up through the settings view model and becomes the user's image. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditProfileImageTest {

    private val server = StubServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun croppedAvatarBecomesTheUsersImage() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "ann@example.test").user.userID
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
    }
}
