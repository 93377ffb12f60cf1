package pdb.app.user.irl.editor

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.user.R

/** H3: a picked photo goes through the story editor and is published as the user's story on the stand-in server. */
class StoryEditorTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
    }

    @Test
    fun pickedPhotoIsPublished() {
        val me = Start.signIn(server, "ed@example.test").user.userID
        val photo = File(app.cacheDir, "picked.jpg").apply {
            outputStream().use { Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val intent = Intent(app, StoryEditorActivity::class.java)
            .putExtra("uri", Uri.fromFile(photo)).putExtra("OnBoarding", true).putExtra("showActions", true)
        val activity = Start.launch(intent) as FragmentActivity
        Start.idle()
        activity.findViewById<android.view.View>(R.id.tvDone).performClick()
        Start.until("the story saved") { server.store.stories.values.any { it.userId == me } }
        assertEquals(1, server.store.stories.values.count { it.userId == me })
    }

    /** Another user's stories (uid, as the Nearby list and a profile's story cards open them) come from the preview call. */
    @Test
    fun anotherUsersStoriesShow() {
        val (owner, _) = Start.storyOwner(server)
        val intent = Intent(app, StoryEditorActivity::class.java).putExtra("uid", owner).putExtra("scene", true)
        val activity = Start.launch(intent) as FragmentActivity
        Start.idle()
        val display = activity.findViewById<pdb.app.user.irl.editor.widgets.StoryEditorDisplay>(R.id.storyEditorDisplay)
        Start.until("the owner's story") { display.currentStory?.story?.id == "st1" }
    }
}
