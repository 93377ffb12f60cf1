package pdb.app.profilebase.profile.reaction

import android.app.Application
import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.repo.profile.reaction.ReactionBody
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
}
