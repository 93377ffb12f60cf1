/*
 * Each test seeds a "love" reaction with the comment "Spot on" on profile p1 through the reaction
 * API. It then launches ReactionCommentListActivity with extra "id" = "p1" and waits until that
 * comment is on screen. The second test then shuts the stub server down and sends a reply through
 * the screen's own view model, so the call fails. It passes once a popup window shows a TextView
 * holding the common error-state string.
 */
package pdb.app.profilebase.profile.reaction

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.repo.profile.reaction.ReactionBody
import pdb.app.wording.R
import unnamed.ApiProvider
import unnamed.ProfileReactionApi

/** The reaction comment screen opens on a profile and shows the comment left with a reaction. */
class ReactionCommentListScreenTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.screen(server)
    }

    @Test
    fun screenShowsTheReactionComment() {
        runBlocking { ApiProvider.create(ProfileReactionApi::class.java).addReaction("p1", ReactionBody("love", "Spot on")) }
        val activity = Start.launch(Intent(app, ReactionCommentListActivity::class.java).putExtra("id", "p1"))
        Start.until("comment shown") { "Spot on" in Screen.texts(activity) }
    }

    /** A reply whose call fails (the server is gone) is told to the user, not only logged (the app shows its toasts). */
    @Test
    @Config(application = App::class)
    fun failedReplyIsShown() {
        runBlocking { ApiProvider.create(ProfileReactionApi::class.java).addReaction("p1", ReactionBody("love", "Spot on")) }
        val activity = Start.launch(Intent(app, ReactionCommentListActivity::class.java).putExtra("id", "p1"))
        Start.until("comment shown") { "Spot on" in Screen.texts(activity) }
        // The server is shut down only after the comment has loaded, so only the later reply call
        // meets a dead server.
        server.shutdown()
        // ViewModelProvider on the activity returns the view model the screen itself uses, and the
        // reply is sent without going through the UI.
        ViewModelProvider(activity as ReactionCommentListActivity)[ProfileReactionCommentListViewModel::class.java].comment("Nice one")
        val failure = app.getString(R.string.common_error_state)
        Start.until("the failure") {
            // latestPopupWindow may still be null, and the == true turns that null into false so
            // polling continues.
            shadowOf(app).latestPopupWindow?.let { p -> Screen.views(p.contentView).any { it is TextView && it.text.toString() == failure } } == true
        }
    }
}
