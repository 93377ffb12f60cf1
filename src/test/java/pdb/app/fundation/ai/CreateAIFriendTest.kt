package pdb.app.fundation.ai

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.descendants
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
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
import pdb.app.repo.ai.CreateAIFriendBody
import unnamed.AiFriendApi
import unnamed.ApiProvider

/**
 * J2: a new AI friend is filled in field by field, gets a cropped avatar uploaded, and is created on the server; an
 * own AI friend opened by its manage route is renamed (a blank name is not sent), its secret instruction offers the
 * plans to a user who is not pro and opens for a pro user, and it is deleted; past the creation limit a user who is
 * not pro is offered premium.
 */
class CreateAIFriendTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
        app.registerActivityLifecycleCallbacks(ActivityCallBack()) // as App does: alerts read the activity on screen
    }

    @Test
    fun createFromAProfile() {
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

    private fun createAva(): String = runBlocking {
        ApiProvider.create(AiFriendApi::class.java).createAIFriend(CreateAIFriendBody(name = "Ava", bio = "Talks about types"))
    }.data!!.communityAIFriend.id

    private fun openManage(id: String): FragmentActivity {
        Router.toAIFriendManage(id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertTrue(activity is ManageAIFriendsActivity)
        return activity
    }

    /** Taps [row] of the manage screen; gives the text editor it opens, with its input and save button. */
    private fun editor(activity: FragmentActivity, row: Int): Pair<EditText, View> {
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
    fun renamedThenDeletedFromItsManageRoute() {
        Start.signIn(server, "maker@example.test")
        val id = createAva()
        val activity = openManage(id)
        Start.until("the friend's name") { "Ava" in Screen.texts(activity) }

        val (input, save) = editor(activity, R.id.nameAction)
        input.setText("   ")
        save.performClick()
        Start.idle()
        assertTrue("a blank name keeps the editor open", editorOpen(activity))
        input.setText("Ava Prime")
        save.performClick()
        Start.until("the new name on the server") { server.store.aiFriends.getValue(id).name == "Ava Prime" }
        Start.until("the editor closed") { !editorOpen(activity) }

        activity.findViewById<View>(R.id.secretInstructionAction).performClick()
        plansShown(activity)
        assertTrue(!editorOpen(activity))

        activity.findViewById<View>(R.id.tvDeleteAIFriend).performClick()
        Start.until("the friend deleted") { id !in server.store.aiFriends && activity.isFinishing }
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
