package pdb.app.user.irl

import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import unnamed.ProfileFeed
import unnamed.ApiProvider

/** The story feed pages through the profiles that have stories, and a reply to a story reaches its owner on the stand-in server. */
class StoryFeedTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    @Test
    fun feedListsStoriesAndSendsAReply() {
        val (owner, me) = Start.storyOwner(server)

        val vm = HomeFeedsViewModel()
        vm.loadFeeds()
        Start.until { vm.feedListFlow.value.isNotEmpty() }
        // The first load's loading indicator goes once the feed is there.
        assertEquals(false, vm.eventFlow.value.isLoading)
        val profile = vm.feedListFlow.value.first() as ProfileFeed
        assertEquals(owner, profile.id)
        assertEquals(listOf("st1"), profile.stories.map { it.id })

        vm.replyToStory(profile.stories.first(), "hi there", 0)
        Start.until { vm.eventFlow.value.replySuccessPosition == 0 }
        assertEquals(1, server.store.chats.values.count { it.from == me.user.userID && it.to == owner })
    }
}
