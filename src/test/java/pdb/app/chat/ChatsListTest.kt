/*
 * Signs a user in, has the backend open a chat with u2, finds that chat through the chat client's
 * channel query, then drives a bare BaseChannelViewModel to mute and delete it, polling the
 * server's store after each step.
 */
package pdb.app.chat

import pdb.app.AppTest
import pdb.app.Start
import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.models.Filters
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.chat.channels.BaseChannelViewModel
import pdb.app.chat.channels.ChatListItem
import pdb.app.im.api.IMAPI
import unnamed.ApiProvider
import unnamed.ImManager

/** The chat the backend opened is listed; muting and then deleting it from the list act on the chat server. */
class ChatsListTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        ImManager.init()
    }

    @Test
    fun listedChatCanBeMutedAndDeleted() {
        val login = Start.signIn(server, "ada@example.test")
        runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody("u2")) }

        val client = runBlocking { ImManager.initClient() }
        // A lambda, so each call queries again: channels that have the user as a member, offset 0,
        // limit 10.
        val list = { client.queryChannels(QueryChannelsRequest(Filters.`in`("members", listOf(login.user.userID)), 0, 10)).execute().getOrThrow() }
        // single() fails the test if the backend opened no chat or more than one.
        val channel = list().single()
        val model = object : BaseChannelViewModel() {}
        model.setMuted(ChatListItem.ChatChannel(channel), true)
        Start.until("the mute") { server.store.chat.getUser(login.user.userID)!!.channelMutes.any { it.channel.cid == channel.cid } }

        model.deleteChannel(ChatListItem.ChatChannel(channel))
        Start.until("the chat to leave the list") { list().isEmpty() }
        // Deleting only takes the chat off this user's list; the channel is still on the server
        // and u2 can still load it.
        assertTrue(server.store.chat.getChannel("u2", channel.cid, 10, 10) != null)
    }
}
