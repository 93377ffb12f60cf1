package pdb.app.chat

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.load.ImageHeaderParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.chat.groups.ManageGroupInfoViewModel
import pdb.app.chat.groups.NewGroupActivity
import pdb.app.fundation.CropImageFragment
import unnamed.ImManager
import unnamed.LoadState

/** On NewGroupActivity's screen the user crops an avatar, names the group (create stays off while the name is empty), picks a language and taps create; the server holds the group with them as admin. */
class CreateGroupTest : AppTest() {

    @Test
    fun createsTheGroup() {
        val app = Start.storage(server)
        ImManager.init()
        val me = Start.signIn(server, "ada@example.test").user.userID
        val activity = Start.launch(Intent(app, NewGroupActivity::class.java))
        val model = ViewModelProvider(activity as NewGroupActivity)[ManageGroupInfoViewModel::class.java]

        val png = File(app.cacheDir, "avatar.png")
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        model.processCrop(CropImageFragment.CropResult(Uri.fromFile(png), ImageHeaderParser.ImageType.PNG))
        model.updateLanguage(model.getLanguages().first())
        Start.until("the avatar upload") { model.uiState.value.avatarResult.value?.metadata != null }
        // Without a name the create button stays off.
        val create = activity.findViewById<android.view.View>(R.id.tvCreate)
        Start.idle()
        assertEquals(false, create.isEnabled)
        model.updateName("Film night")
        Start.until("the create button on") { create.isEnabled }

        create.performClick()
        Start.until("the new group") { model.uiState.value.createState.value == LoadState.SUCCESS }
        val group = server.store.groups.values.single { it.name == "Film night" }
        assertEquals("admin", group.members[me])
    }
}
