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
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.user.irl.editor.widgets.StoryMaskEditorView
import pdb.app.user.irl.editor.widgets.sticker.TextSticker
import pdb.app.user.setting.UserProfileSettingFragment
import pdb.app.user.UserIRLTabFragment
import pdb.app.user.UserProfileFragment
import pdb.app.base.ui.BaseAdapter
import pdb.app.common.UserContext
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream

/** A picked photo goes through the story editor and is published as the user's story on the stand-in server, with its text (the editor then closes and the story shows in my settings' story row); a story with no text is not saved but asks for one; my stories are edited and deleted from the profile settings. */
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

    /** Done with a picked track publishes it; the editor shows its loader and closes once the server took it. */
    @Test
    fun aPublishedTrackClosesTheEditor() {
        val me = Start.signIn(server, "tom@example.test").user.userID
        val track = pdb.app.repo.irl.IRLTrack("cover.jpg", "Artist", "preview.mp3", "deezer", "Song", "t1")
        val activity = Start.launch(Intent(app, StoryEditorActivity::class.java).putExtra("track", track).putExtra("showActions", true)) as FragmentActivity
        Start.idle()
        activity.findViewById<View>(R.id.tvDone).performClick()
        Start.until("the editor closed") { activity.isFinishing }
        assertEquals("t1", server.store.user(me).track?.get("trackID"))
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
        // I have no story of my own and no membership: the owner's story waits behind the add-a-story block.
        Start.until("the add-a-story block") { display.descendants.any { it is pdb.app.user.irl.PlayerOverlayActionView && it.visibility == View.VISIBLE } }
    }

    /** The like action beside chat (no chat between the two yet) reacts to the owner; it opened the report sheet. */
    @Test
    fun likeActionLikes() {
        val (owner, viewer) = Start.storyOwner(server)
        val intent = Intent(app, StoryEditorActivity::class.java).putExtra("uid", owner).putExtra("scene", true).putExtra("showActions", true)
        val activity = Start.launch(intent) as FragmentActivity
        fun actions(v: View): List<SemanticsNode> = when (v) {
            is RootForTest -> v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).filter { it.config.getOrNull(SemanticsProperties.ContentDescription) in listOf(listOf("chat"), listOf("like")) }
            is ViewGroup -> (0 until v.childCount).flatMap { actions(v.getChildAt(it)) }
            else -> emptyList()
        }
        Start.until("chat and like") { Start.idle(1); actions(activity.window.decorView).size == 2 }
        actions(activity.window.decorView).maxBy { it.boundsInRoot.left }.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the like") { (viewer.user.userID to owner) in server.store.storyVotes }
        assertEquals(null, activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.find { it is ReportRulesPickerSheet })
    }

    /** Another user's stories start muted (no track of mine); unmuting them keeps the sound on for the next session. */
    @Test
    fun unmutingIsKeptForTheNextSession() {
        val (owner, viewer) = Start.storyOwner(server)
        val activity = Start.launch(Intent(app, StoryEditorActivity::class.java).putExtra("uid", owner).putExtra("scene", true)) as FragmentActivity
        Start.idle()
        activity.findViewById<View>(R.id.ivVolumeMute).performClick()
        assertEquals(false, pdb.app.repo.irl.IRLTrack.volumeMuted.value)
        assertEquals(false, unnamed.AppPreferences.getBoolean("IRLVolumeMuted" + viewer.user.userID, true))
    }

    /** Taps [action] on the story's action sheet of [fragments] that comes after [after]. */
    private fun tap(fragments: androidx.fragment.app.FragmentManager, after: androidx.fragment.app.Fragment?, action: Int): androidx.fragment.app.Fragment {
        fun sheet() = fragments.findFragmentByTag("BottomAction")
        Start.until("the story's actions") { sheet().let { it != null && it !== after && it.view != null } }
        return sheet()!!.also { it.requireView().findViewById<View>(action).performClick() }
    }

    /** I own the stories [ids] (their photos uploaded), with stories shown. */
    private fun myStories(me: String, vararg ids: String) {
        server.store.user(me).irlEnabled = true
        for (id in ids) {
            server.store.uploads["$id.jpg"] = stubserver.Upload("$id.jpg", "image/jpeg", jpeg())
            server.store.stories[id] = stubserver.Story(id, me, "image", null, "$id.jpg", null)
        }
    }

    private fun jpeg(): ByteArray = ByteArrayOutputStream().also { Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    /** The story's text, typed on the photo and confirmed with the editor's done, as the user does. */
    private fun type(activity: FragmentActivity, text: String) {
        activity.findViewById<StoryMaskEditorView>(R.id.storyMaskEditor).descendants.filterIsInstance<TextSticker>().first { it.alpha > 0f }.setText(text)
        activity.findViewById<View>(R.id.tvEditorDone).performClick()
        Start.idle()
    }

    @Test
    fun aNewStoryIsSavedOnlyWithText() {
        val me = Start.signIn(server, "flo@example.test").user.userID
        // My profile settings are open below the editor; their story row holds only its add card.
        Router.toUserProfileSetting()
        val settings = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val row = settings.supportFragmentManager.fragments.filterIsInstance<UserProfileSettingFragment>().single().cardAdapter
        Start.until("the add card") { row.itemCount == 1 }
        val photo = File(app.cacheDir, "picked.jpg").apply { writeBytes(jpeg()) }
        val activity = Start.launch(Intent(app, StoryEditorActivity::class.java).putExtra("uri", Uri.fromFile(photo))) as FragmentActivity
        Start.idle()
        // Done with no text asks for a label (the label tips) and saves nothing; its confirm goes back to the text.
        activity.findViewById<View>(R.id.tvDone).performClick()
        Start.until("the label tips") { ShadowDialog.getLatestDialog()?.isShowing == true }
        Start.idle()
        assertEquals(0, server.store.stories.values.count { it.userId == me })
        ShadowDialog.getLatestDialog().findViewById<View>(BaseR.id.common_ok).performClick()
        type(activity, "coffee first")
        activity.findViewById<View>(R.id.tvDone).performClick()
        Start.until("the story saved") { server.store.stories.values.any { it.userId == me } }
        assertTrue(server.store.stories.values.single { it.userId == me }.label!!.contains("coffee first"))
        // The published story closes the editor and shows in the settings' story row.
        Start.until("the editor closed") { activity.isFinishing }
        Start.until("my story in the settings") { (0 until row.itemCount).any { row.getItemAt(it) is unnamed.StoryCard } }
    }

    @Test
    fun myStoriesAreEditedAndDeletedFromTheProfileSettings() {
        val me = Start.signIn(server, "gia@example.test").user.userID
        myStories(me, "sa", "sb")
        Router.toUserProfileSetting()
        val settings = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<UserProfileSettingFragment>().single()
        Start.until("my two stories") { fragment.cardAdapter.itemCount >= 2 }
        fun sheet() = settings.supportFragmentManager.findFragmentByTag("BottomAction")
        fun tap(after: androidx.fragment.app.Fragment?, action: Int) = tap(settings.supportFragmentManager, after, action)
        fun storyAt(position: Int) = (fragment.cardAdapter.getItemAt(position) as unnamed.StoryCard).story.id
        fun openCard(position: Int) = sheet().also { fragment.onItemClick(fragment.cardAdapter, settings.findViewById<RecyclerView>(R.id.rvStories), position) }
        val (first, second) = storyAt(0) to storyAt(1)

        // Delete asks again; the confirmed delete removes the second story on the server.
        tap(tap(openCard(1), BaseR.id.common_delete), BaseR.id.common_delete)
        Start.until("the story deleted") { second !in server.store.stories }
        assertEquals(listOf(first), server.store.stories.values.filter { it.userId == me }.map { it.id })

        // Edit opens the editor on that story; its new text replaces the story on the server.
        tap(openCard(0), BaseR.id.common_edit)
        val editor = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("the story in the editor") { editor.findViewById<pdb.app.user.irl.editor.widgets.StoryEditorDisplay>(R.id.storyEditorDisplay).currentStory?.story?.id == first }
        type(editor, "new caption")
        editor.findViewById<View>(R.id.tvDone).performClick()
        Start.until("the story replaced") { server.store.stories[first]?.label?.contains("new caption") == true }
        editor.finish()
    }

    /** The same from my profile's stories tab, which follows my story feed: a deleted story leaves it, an edited one shows its new text. */
    @Test
    fun myStoriesAreEditedAndDeletedFromMyProfilesStoriesTab() {
        val me = Start.signIn(server, "ivy@example.test").user.userID
        myStories(me, "sa", "sb")
        UserContext.current().refreshConfigs()
        Router.toUser(me, toTabId = "tabUserIRL")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val profile = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        val tab = { profile.childFragmentManager.fragments.filterIsInstance<UserIRLTabFragment>().single() }
        Start.until("the stories tab") { profile.childFragmentManager.fragments.any { it is UserIRLTabFragment && it.view != null } }
        val cards = tab().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        fun stories() = (0 until cards.adapter!!.itemCount).mapNotNull { ((cards.adapter as BaseAdapter<*>).getItemAt(it) as? unnamed.StoryCard)?.story }
        fun openCard(position: Int) = profile.childFragmentManager.findFragmentByTag("BottomAction").also {
            Start.until("the card") { cards.findViewHolderForAdapterPosition(position) != null }
            cards.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        Start.until("my two stories") { stories().size == 2 }
        val (first, second) = stories().map { it.id }

        tap(profile.childFragmentManager, tap(profile.childFragmentManager, openCard(1), BaseR.id.common_delete), BaseR.id.common_delete)
        Start.until("the story deleted") { second !in server.store.stories }
        Start.until("the tab without it") { stories().map { it.id } == listOf(first) }

        tap(profile.childFragmentManager, openCard(0), BaseR.id.common_edit)
        val editor = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("the story in the editor") { editor.findViewById<pdb.app.user.irl.editor.widgets.StoryEditorDisplay>(R.id.storyEditorDisplay).currentStory?.story?.id == first }
        type(editor, "tea later")
        editor.findViewById<View>(R.id.tvDone).performClick()
        Start.until("the story replaced") { server.store.stories[first]?.label?.contains("tea later") == true }
        editor.finish()
        Start.until("the tab's story replaced") { stories().single().labelMetadata?.contains("tea later") == true }
        activity.finish()
    }
}
