package pdb.app.fundation.ai

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.ImageHeaderParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.base.wigets.LoadingTextView
import pdb.app.common.UserContext
import pdb.app.fundation.CropImageFragment
import pdb.app.fundation.R
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.ai.CreateAIFriendBody
import pdb.app.user.profile.ProfileDetailFragment
import unnamed.AiFriendApi
import unnamed.ApiProvider

/**
 * A new AI friend is made from a profile page's add cell (the profile and its type filled in), filled in field by
 * field, gets a cropped avatar uploaded, is created on the server and joins the profile's AI friends; an own AI friend
 * opened from its profile's page is renamed (a blank name is not sent, a refused one keeps the editor open), its secret
 * instruction offers the plans to a user who is not pro and opens for a pro user, and it is deleted, leaving the
 * profile's AI friends; past the creation limit a user who is not pro is offered premium.
 */
class CreateAIFriendTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
        app.registerActivityLifecycleCallbacks(ActivityCallBack()) // as App does: alerts read the activity on screen
    }

    /** The page of the profile p1, with the cells of its AI friends (the add cell last). */
    private fun openProfile(): Pair<ProfileDetailFragment, () -> List<View>> {
        Router.toProfile("p1")
        val page = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        return page.supportFragmentManager.fragments.filterIsInstance<ProfileDetailFragment>().single() to
            { page.findViewById<RecyclerView>(R.id.rvFriends)?.children?.toList().orEmpty() }
    }

    private fun friendsOf(page: ProfileDetailFragment) = page.profileViewModel.profileRepository.state.value.result.orEmpty()

    @Test
    fun createFromAProfile() {
        val me = Start.signIn(server, "maker@example.test")
        val (page, cells) = openProfile()
        Start.until("the add cell") { cells().size == 1 }
        assertTrue("the add cell can be seen", cells().single().height > 0)
        cells().single().performClick()
        Start.until("the manage screen") { shadowOf(app).peekNextStartedActivity() != null }
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertTrue(activity is ManageAIFriendsActivity)
        Start.until("the profile and its type") { Screen.texts(activity).containsAll(listOf("Mara Quill", "INTJ")) }
        val viewModel = activity.supportFragmentManager.fragments.filterIsInstance<ManageAIFriendFragment>().single().getUserViewModel()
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
        assertEquals(listOf("Ava", "Talks about types", "Guide", "p1"), listOf(made.name, made.bio, made.profession, made.profileId))
        Start.until("the friend among the profile's") { friendsOf(page).any { (it as? AIFriendBean)?.id == made.id } }
    }

    private fun createAva(profileId: String? = null): String = runBlocking {
        ApiProvider.create(AiFriendApi::class.java).createAIFriend(CreateAIFriendBody(name = "Ava", bio = "Talks about types", relatedProfileID = profileId))
    }.data!!.communityAIFriend.id

    private fun openManage(id: String): FragmentActivity {
        Router.toAIFriendManage(id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertTrue(activity is ManageAIFriendsActivity)
        return activity
    }

    /** Taps [row] of the manage screen; gives the text editor it opens, with its input and save button. */
    private fun editor(activity: FragmentActivity, row: Int): Pair<EditText, LoadingTextView> {
        activity.findViewById<View>(row).performClick()
        val edit = { activity.supportFragmentManager.fragments.filterIsInstance<AIFriendTextEditFragment>().firstOrNull()?.view as? ViewGroup }
        Start.until("the text editor") { edit() != null }
        return edit()!!.descendants.filterIsInstance<EditText>().single() to edit()!!.descendants.filterIsInstance<LoadingTextView>().first()
    }

    private fun editorOpen(activity: FragmentActivity) = activity.supportFragmentManager.fragments.any { it is AIFriendTextEditFragment }

    /** Waits for the premium plans over [activity], then closes them as the user would. */
    private fun plansShown(activity: FragmentActivity) {
        val plans = { activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") as? DialogFragment }
        Start.until("the premium plans") { plans()?.view != null }
        plans()!!.dismissNow()
    }

    @Test
    fun renamedThenDeletedFromItsProfilesPage() {
        Start.signIn(server, "maker@example.test")
        val id = createAva("p1")
        val (page, cells) = openProfile()
        Start.until("the friend's cell") { cells().size == 2 }
        cells().first().findViewById<View>(R.id.ivEdit).performClick()
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertTrue(activity is ManageAIFriendsActivity)
        Start.until("the friend's name") { "Ava" in Screen.texts(activity) }

        val (input, save) = editor(activity, R.id.nameAction)
        input.setText("   ")
        save.performClick()
        Start.idle()
        assertTrue("a blank name keeps the editor open", editorOpen(activity))
        input.setText("Ava Prime")
        val ava = server.store.aiFriends.remove(id)!! // gone for a moment: the server refuses the new name
        save.performClick()
        Start.until("the name sent") { save.loading }
        Start.until("the refused name answered") { !save.loading }
        Start.idle()
        assertTrue("a refused name keeps the editor open", editorOpen(activity))
        server.store.aiFriends[id] = ava
        save.performClick()
        Start.until("the new name on the server") { server.store.aiFriends.getValue(id).name == "Ava Prime" }
        Start.until("the editor closed") { !editorOpen(activity) }

        activity.findViewById<View>(R.id.secretInstructionAction).performClick()
        plansShown(activity)
        assertTrue(!editorOpen(activity))

        activity.findViewById<View>(R.id.tvDeleteAIFriend).performClick()
        Start.until("the friend deleted") { id !in server.store.aiFriends && activity.isFinishing }
        Start.until("the friend gone from the profile's") { friendsOf(page).none { it is AIFriendBean } }
    }

    @Test
    fun aProUserEditsTheSecretInstruction() {
        val me = Start.signIn(server, "pro@example.test").user.userID
        server.store.user(me).isPro = true
        UserContext.requestRefresh()
        Start.until("the pro state") { UserContext.current().isPro() }
        val id = createAva()
        val activity = openManage(id)
        val (input, save) = editor(activity, R.id.secretInstructionAction)
        input.setText("Stay kind")
        save.performClick()
        Start.until("the instruction on the server") { server.store.aiFriends.getValue(id).instruction == "Stay kind" }
        assertNull(activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment"))
        activity.finish()
    }

    @Test
    fun pastTheCreationLimitAUserWhoIsNotProIsOfferedPremium() {
        Start.signIn(server, "maker@example.test")
        repeat(5) { createAva() }
        val activity = openManage("")
        Start.until("the limit alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(pdb.app.base.R.id.common_ok).performClick()
        plansShown(activity)
        activity.finish()
    }
}
