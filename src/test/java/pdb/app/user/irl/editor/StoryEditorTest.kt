package pdb.app.user.irl.editor

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.common.report.ReportRulesPickerSheet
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

    /** The like action beside chat (no chat between the two yet) reacts to the owner; it opened the report sheet. */
    @Test
    fun likeActionLikes() {
        val (owner, viewer) = Start.storyOwner(server)
        val intent = Intent(app, StoryEditorActivity::class.java).putExtra("uid", owner).putExtra("scene", true).putExtra("showActions", true)
        val activity = Start.launch(intent) as FragmentActivity
        fun actions(v: View): List<SemanticsNode> = when (v) {
            is RootForTest -> v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).filter { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("award") }
            is ViewGroup -> (0 until v.childCount).flatMap { actions(v.getChildAt(it)) }
            else -> emptyList()
        }
        Start.until("chat and like") { Start.idle(1); actions(activity.window.decorView).size == 2 }
        actions(activity.window.decorView).maxBy { it.boundsInRoot.left }.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the like") { (viewer.user.userID to owner) in server.store.storyVotes }
        assertEquals(null, activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.find { it is ReportRulesPickerSheet })
    }
}
