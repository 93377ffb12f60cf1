/*
 * Checks following a post's author end to end: a comment-detail view model loads post t2 of board
 * b2 for a signed-in user, the author is read from the loaded post, and the user API reports the
 * relation as "none" before the follow button's action and "following" after it. The second test
 * gives the button an empty relation status and a "none" block status, and expects the
 * common_un_follow wording.
 */
package pdb.app.profilebase.post

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.wording.R
import unnamed.ApiProvider
import unnamed.LoadState
import unnamed.UserApi

/** A post's author followed with the follow button's action; the server then relates them and the button reads "following". */
@Config(application = App::class)
class FollowAuthorTest : AppTest() {

    @Test
    fun followThePostsAuthor() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "cleo@example.test").user.userID
        val detail = PostCommentDetailViewModel()
        detail.loadComments("b2", "t2")
        // Polls the view model's post state until it reads SUCCESS, so result and author below are
        // non-null.
        Start.until("the post") { detail.postState.value.state == LoadState.SUCCESS }
        val author = detail.postState.value.result!!.author()!!
        val api = ApiProvider.create(UserApi::class.java)
        // Baseline check: the relation starts at "none", so the later "following" must come from
        // followAction.
        assertEquals("none", runBlocking { api.getRelation(me, author.id!!) }.data!!.relationStatus)

        val button = UserFollowStateView(app)
        runBlocking { followAction(button, author) }
        val relation = runBlocking { api.getRelation(me, author.id!!) }.data!!
        assertEquals("following", relation.relationStatus)
        // The relation read back from the server is passed to the button, so the text asserted
        // next reflects the server's state.
        button.updateFollowState(relation.relationStatus, relation.blockRelationStatus)
        assertEquals(app.getString(R.string.common_following), button.text.toString())
    }

    @Test
    fun authorWithoutAStatusShowsTheFollowButton() {
        val app = Start.storage(server)
        val button = UserFollowStateView(app)
        button.updateFollowState("", "none")
        assertEquals(app.getString(R.string.common_un_follow), button.text.toString())
    }
}
