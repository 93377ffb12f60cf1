package pdb.app.fundation.ai

import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.load.ImageHeaderParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.fundation.CropImageFragment

/** J2: a new AI friend is filled in field by field, gets a cropped avatar uploaded, and is created on the server. */
class CreateAIFriendTest : AppTest() {

    @Test
    fun createFromAProfile() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "maker@example.test")
        val viewModel = ManageAIFriendViewModel()
        viewModel.onSearchResult(null, Router.SearchResult("p1", "Hero", "profile"))
        viewModel.onSubmitClick(AIFriendTextEditFragment.Type.Name, null, "Ava")
        viewModel.onSubmitClick(AIFriendTextEditFragment.Type.Bio, null, "Talks about types")
        viewModel.onSubmitClick(AIFriendTextEditFragment.Type.Profession, null, "Guide")
        val avatar = File(app.cacheDir, "avatar.png")
        avatar.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        viewModel.onImageCropped(CropImageFragment.CropResult(Uri.fromFile(avatar), ImageHeaderParser.ImageType.PNG))
        Start.until("avatar uploaded") { viewModel.uiState.value.avatar.value?.metadata != null }

        viewModel.loadAiFriend()
        Start.until("AI friend created") { server.store.aiFriends.values.any { it.creatorId == me.user.userID } }
        val made = server.store.aiFriends.values.single { it.creatorId == me.user.userID }
        assertEquals(listOf("Ava", "Talks about types", "Guide"), listOf(made.name, made.bio, made.profession))
    }
}
