package pdb.app.profilebase.profile.reaction

import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.repo.profile.reaction.ReactionBody
import unnamed.ApiProvider
import unnamed.LoadState
import unnamed.ProfileReactionApi

/** B8: a profile's reactions with comments list in the comment list; the author sees no reply bar and can delete theirs. */
class ReactionCommentListTest : AppTest() {

    private lateinit var userId: String

    @Before
    fun setUp() {
        Start.storage(server)
        val data = Start.signIn(server, "ann@example.test")
        userId = data.user.userID
    }

    @Test
    fun ownReactionListsAndCanBeDeleted() {
        runBlocking { ApiProvider.create(ProfileReactionApi::class.java).addReaction("p1", ReactionBody("love", "Spot on")) }
        val viewModel = ProfileReactionCommentListViewModel()
        viewModel.start("p1", null, null)
        Start.until { viewModel.uiState.value?.loadState == LoadState.NO_MORE }
        val state = viewModel.uiState.value!!
        assertEquals(listOf("Spot on"), state.reactionCommentList.map { it.comment })
        assertTrue(!state.showInputBar)

        viewModel.deleteCurrent()
        Start.until { viewModel.uiState.value?.loadState == LoadState.EMPTY }
        assertTrue(viewModel.uiState.value!!.reactionCommentList.isEmpty())
    }
}
