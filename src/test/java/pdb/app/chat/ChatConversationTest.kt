package pdb.app.chat

import android.app.Application
import pdb.app.AppTest
import pdb.app.Start
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import unnamed.MessageComponents
import android.view.ViewGroup
import pdb.app.fundation.giphy.GiphyPickerView
import pdb.app.fundation.music.DeezerMusicPicker
import pdb.app.base.ui.BaseAdapter
import pdb.app.repo.deezer.Track
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.client.events.NewMessageEvent
import io.getstream.chat.android.client.events.TypingStartEvent
import io.getstream.chat.android.client.events.TypingStopEvent
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import pdb.app.chat.widgets.ReactionPickerListView
import pdb.app.im.api.IMAPI
import unnamed.ApiProvider
import unnamed.ImManager
import pdb.app.common.UserContext

/**
 * A 1:1 chat opened in ChatActivity sends what is typed in its input panel (the other member sees the typing), an image picked from its actions and a
 * GIF picked from its GIF button to the chat server; a message's "reply" action makes the next message answer it.
 * Its actions also offer the server's conversation prompts (a prompt picked goes into the input) and music (a track
 * picked goes out as a music card).
 */
class ChatConversationTest : AppTest() {

    @Before
    fun setUp() {
        val app = Start.storage(server)
        ImManager.init()
        app.registerActivityLifecycleCallbacks(pdb.app.base.common.ActivityCallBack()) // as App does
    }

    private lateinit var cid: String

    private fun openChat(): Pair<ChatActivity, ChatFragment> {
        Start.signIn(server, "ada@example.test")
        val info = runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody("u2")).data }
        runBlocking { ImManager.initClient() }

        val intent = Intent(ApplicationProvider.getApplicationContext(), ChatActivity::class.java)
            .putExtra("channelType", info.chatChannelInfo.channelType)
            .putExtra("id", info.chatChannelInfo.channelID)
            .putExtra("uid", "u2")
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        val fragment = { activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().firstOrNull() }
        Start.until("the chat screen") { fragment()?.view != null }
        cid = info.chatChannelInfo.channelType + ":" + info.chatChannelInfo.channelID
        return activity to fragment()!!
    }

    /** Picks the input action [id] from the input's "more" sheet. */
    private fun pickAction(activity: ChatActivity, fragment: ChatFragment, id: Int) {
        fragment.binding.chatInputPanel.binding.ivAddMore.performClick()
        val sheet = { activity.supportFragmentManager.findFragmentByTag("BottomAction")?.view }
        Start.until("the input's actions") { sheet() != null }
        sheet()!!.findViewById<View>(id).performClick()
    }

    private fun sent() = server.store.chat.getChannel("u2", cid, 10, 10)?.messages.orEmpty()

    /**
     * Ben's message [text], once the chat screen shows it and has taken its message event: a reload for an earlier
     * event may show the answer before its own event arrives. This listener is called after the screen's, which was
     * registered first.
     */
    private fun answer(fragment: ChatFragment, text: String): MessageComponents.MessageData {
        val seen = CopyOnWriteArrayList<String>()
        val listening = ImManager.getChatClient().subscribeFor(NewMessageEvent::class.java) { seen += (it as NewMessageEvent).message.text }
        server.store.chat.sendMessage("u2", cid, Message(text = text))
        val shown = { fragment.getViewModel().messages.value.filterIsInstance<MessageComponents.MessageData>().firstOrNull { it.message.text == text } }
        Start.until("the answer in the chat") { text in seen && shown() != null }
        listening.dispose()
        return shown()!!
    }

    @Test
    fun typedMessageAndPickedImageAreSent() {
        val (activity, fragment) = openChat()
        // The top bar names the other member, whom the intent gives by id alone.
        Start.until("Ben's name as the title") { fragment.binding.appTopBar.findViewById<android.widget.TextView>(pdb.app.base.R.id.appTopBarTitle)?.text?.toString() == "ben" }
        val panel = fragment.binding.chatInputPanel
        val typing = CopyOnWriteArrayList<String>()
        server.store.chat.subscribe { e, _ -> if (e is TypingStartEvent) typing += "start ${e.user.id}" else if (e is TypingStopEvent) typing += "stop ${e.user.id}" }
        // The send button acts once the chat is bound, so it is pressed until the message arrives.
        Start.until("the message on the chat server") {
            panel.binding.etInput.setText("Hello there")
            panel.binding.ivSend.performClick()
            sent().any { it.text == "Hello there" }
        }
        // Ada's typing reached the other member and ended with her message; Ben's typing shows on her screen.
        // (The send loop above may type again after the message went out, so a later start may follow the stop.)
        Start.until("Ada's typing to end") { typing.toList().let { it.firstOrNull() == "start u1" && "stop u1" in it } }
        server.store.chat.typing("u2", cid, null, true)
        Start.until("Ben's typing") { fragment.typingView.visibility == View.VISIBLE }

        // In a friend chat her texts go out one after another, unanswered.
        for (line in listOf("Second line", "Third line")) {
            panel.binding.etInput.setText(line)
            panel.binding.ivSend.performClick()
            Start.until("$line on the chat server") { sent().any { it.text == line } }
        }
        answer(fragment, "Hi Ada")
        val image = File(activity.cacheDir, "picked.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        panel.binding.ivAddMore.performClick()
        Start.until("the input's actions") { activity.supportFragmentManager.findFragmentByTag("BottomAction")?.view != null }
        activity.supportFragmentManager.findFragmentByTag("BottomAction")!!.requireView().findViewById<View>(R.id.input_add_photo).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        Start.until("the image on the chat server") { sent().any { m -> m.attachments.any { it.type == "image" && it.imageUrl != null } } }
        val url = sent().last().attachments.single().imageUrl!!
        assertEquals(image.length().toInt(), server.store.uploads.getValue(url.substringAfterLast('/')).bytes.size)

        // The message menu's reply makes the next message answer the chosen one.
        fragment.onMessageLongClick(answer(fragment, "Any news?"), null)
        val menu = { activity.supportFragmentManager.findFragmentByTag("MessageModActionFragment")?.view }
        Start.until("the message's actions") { menu() != null }
        assertEquals(activity.getColor(pdb.app.base.R.color.gray_01), menu()!!.findViewById<android.widget.TextView>(pdb.app.base.R.id.common_reply).currentTextColor) // readable on its row
        menu()!!.findViewById<View>(pdb.app.base.R.id.common_reply).performClick()
        panel.binding.etInput.setText("Hello Ben")
        panel.binding.ivSend.performClick()
        Start.until("the answer on the chat server") { sent().any { it.text == "Hello Ben" } }
        assertEquals("Any news?", sent().single { it.text == "Hello Ben" }.replyTo?.text)

        // The GIF button opens the picker; the GIF picked goes out as a GIPHY image.
        answer(fragment, "Send a GIF")
        panel.binding.ivGif.performClick()
        val sheet = { activity.supportFragmentManager.findFragmentByTag("GiphyPickerSheet")?.view as? ViewGroup }
        Start.until("the GIF picker") { sheet() != null }
        val gifPicker = sheet()!!.getChildAt(0) as GiphyPickerView
        Start.until("the trending GIFs") { gifPicker.giphyState.value.giphyItems.isNotEmpty() }
        val gif = gifPicker.giphyState.value.giphyItems.first()
        gifPicker.onPickListener!!(gif)
        Start.until("the GIF on the chat server") { sent().any { m -> m.attachments.any { it.imageUrl == gif.url && it.extraData["isGiphy"] == true } } }
    }

    /** A translation costs a coin; with none the charge is refused (its message shows) and nothing is translated. */
    @Test
    fun translationIsPaidWithCoins() {
        val (_, fragment) = openChat()
        val ada = server.store.users.getValue("u1").apply { coins = 0 }
        server.store.chat.sendMessage("u2", cid, Message(text = "Bonjour", i18n = mapOf("${ImManager.getDeviceLanguage()}_text" to "Hello")))
        val shown = { fragment.getViewModel().messages.value.filterIsInstance<MessageComponents.MessageData>().firstOrNull { it.message.text == "Bonjour" } }
        Start.until("the message in the chat") { shown() != null }
        fragment.getViewModel().onMessageClick(shown()!!)
        Start.until("the refusal") { pdb.app.base.toast.AppToast.toastEvent.value?.content == "not enough coins" }
        assertEquals(null, shown()!!.translatedText)

        ada.coins = 3
        fragment.getViewModel().onMessageClick(shown()!!)
        Start.until("the translation") { shown()?.translatedText == "Hello" }
        assertEquals(2, ada.coins)
    }

    /** The menu of the message [data] shown, once the last one has closed. */
    private fun menu(activity: ChatActivity, fragment: ChatFragment, data: MessageComponents.MessageData): View {
        val menu = { activity.supportFragmentManager.findFragmentByTag("MessageModActionFragment")?.view }
        Start.until("the last menu closed") { activity.supportFragmentManager.findFragmentByTag("MessageModActionFragment") == null }
        fragment.onMessageLongClick(data, null)
        Start.until("the message's actions") { menu() != null }
        return menu()!!
    }

    private fun shown(fragment: ChatFragment, text: String) =
        fragment.getViewModel().messages.value.filterIsInstance<MessageComponents.MessageData>().first { it.message.text == text }

    /** A message's menu puts a reaction on it and deletes the user's own message; report blocks the sender. */
    @Test
    fun messageMenuReactsDeletesAndReports() {
        val (activity, fragment) = openChat()
        Start.until("the chat bound") { fragment.getViewModel().channelState?.value != null }
        val picker = menu(activity, fragment, answer(fragment, "Nice to meet you")).let { m ->
            fun find(v: View): ReactionPickerListView? = v as? ReactionPickerListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(m)!!
        }
        picker.onItemClick(picker.adapter as BaseAdapter<*>, picker, 0)
        Start.until("the reaction on the chat server") { sent().single { it.text == "Nice to meet you" }.latestReactions.any { it.fetchUserId() == "u1" } }

        fragment.binding.chatInputPanel.binding.run { etInput.setText("Oops"); ivSend.performClick() }
        Start.until("Ada's message shown") { fragment.getViewModel().messages.value.filterIsInstance<MessageComponents.MessageData>().any { it.message.text == "Oops" } }
        menu(activity, fragment, shown(fragment, "Oops")).findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("the message deleted on the chat server") { sent().none { it.text == "Oops" && it.deletedAt == null } }

        menu(activity, fragment, shown(fragment, "Nice to meet you")).findViewById<View>(pdb.app.base.R.id.common_report).performClick()
        Start.until("Ben blocked") { ("u1" to "u2") in server.store.blocks }
    }

    /** Read receipts (shown to pro users): Ben reading the chat marks Ada's message read by him on her screen. */
    @Test
    fun otherMemberReadingMarksTheMessageRead() {
        server.store.users.getValue("u1").isPro = true
        val (_, fragment) = openChat()
        Start.until("the user's pro state") { UserContext.getCurrent()?.isPro() == true }
        Start.until("the chat bound") { fragment.getViewModel().channelState?.value != null }
        answer(fragment, "Hi Ada")
        fragment.binding.chatInputPanel.binding.run { etInput.setText("Hi Ben"); ivSend.performClick() }
        Start.until("Ada's message on the chat server") { sent().any { it.text == "Hi Ben" } }
        Start.until("her message shown, not yet read") { fragment.getViewModel().messages.value.filterIsInstance<MessageComponents.MessageData>().any { it.message.text == "Hi Ben" } }
        assertEquals(null, shown(fragment, "Hi Ben").readBy)

        server.store.chat.markRead("u2", cid)
        Start.until("her message read by Ben") { shown(fragment, "Hi Ben").readBy?.id == "u2" }
    }

    /**
     * Ada (not premium) sends "Hi Ben", Ben reads it, and her screen offers the read tip; tapping it asks the server, which quotes the price, and opens the coin sheet. Returns the activity.
     */
    private fun readTipTapped(): ChatActivity {
        val (activity, fragment) = openChat()
        Start.until("the chat bound") { fragment.getViewModel().channelState?.value != null }
        // The tip shows noticeDelayMinutes (wall-clock minutes) after her last message; here without a delay.
        fragment.getViewModel().noticeDelayMinutes = 0
        answer(fragment, "Hi Ada")
        fragment.binding.chatInputPanel.binding.run { etInput.setText("Hi Ben"); ivSend.performClick() }
        Start.until("Ada's message on the chat server") { sent().any { it.text == "Hi Ben" } }
        server.store.chat.markRead("u2", cid)
        val tip = { fragment.getViewModel().messages.value.filterIsInstance<MessageComponents.ReadStatus>().firstOrNull() }
        Start.until("the read tip") { tip() != null }
        assertEquals(null, shown(fragment, "Hi Ben").readBy)
        UserContext.current().refreshConfigs() // as the app's start does: the coin sheet reads its prices from them
        Start.until("the coin prices") { UserContext.current().userConfigState.value.coinNotification != null }
        fragment.onReadReceiptClick(tip()!!) // as the tip's row does when tapped (AttachmentItem)
        Start.until("the coin sheet") { activity.supportFragmentManager.findFragmentByTag("RechargeCoinSheet")?.view != null }
        return activity
    }

    /** Read state for a free user: paid in the coin sheet with her own coins, Ben's read shows on her message. */
    @Test
    fun readStateIsRevealedForCoins() {
        val activity = readTipTapped()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        val ada = server.store.users.getValue("u1")
        Start.payInCoinSheet(server, ada, activity)
        Start.until("her message read by Ben") { shown(fragment, "Hi Ben").readBy?.id == "u2" }
        assertEquals(95, ada.coins)
        assertEquals(emptyList<Any>(), fragment.getViewModel().messages.value.filterIsInstance<MessageComponents.ReadStatus>())
    }

    /** With too few coins, Pay opens the buy-coins sheet; nothing is spent and the read state stays hidden. */
    @Test
    fun readStateWithoutCoinsIsRefused() {
        val activity = readTipTapped()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        val ada = server.store.users.getValue("u1")
        Start.payInCoinSheet(server, ada, activity, coins = 3)
        Start.until("the buy-coins sheet") { activity.supportFragmentManager.findFragmentByTag("BuyCoinSheet") != null }
        Start.idle()
        assertEquals(3, ada.coins)
        assertEquals(null, sent().single { it.text == "Hi Ben" }.extraData["chatMessageReadChecked"])
        assertEquals(null, shown(fragment, "Hi Ben").readBy)
    }

    /** A user whose birth year is not on record sees the age gate above the chat; its action opens the birth-year screen. */
    @Test
    fun unrecordedBirthYearAsksForIt() {
        server.store.users.getValue("u1").birthYear = null
        val (_, fragment) = openChat()
        Start.until("the age gate") { fragment.birthYearWarningBinding?.root?.visibility == View.VISIBLE }
        fragment.birthYearWarningBinding!!.tvAction.performClick()
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        Start.until("the birth-year screen") { app.peekNextStartedActivity()?.component?.className == pdb.app.im.birth.BirthConfirmActivity::class.java.name }
    }

    /** Ada opens the chat Ben asked for from a bubble: his request, with the bubble's tip above it from the first channel data on. */
    @Test
    fun requestFromABubbleSaysSo() {
        val ben = Start.login(server, "ben@example.test")
        val ada = Start.signIn(server, "ada@example.test")
        ApiProvider.accessToken = ben.accessToken
        val info = runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody(ada.user.userID, "bubble")).data }
        Start.use(ada)
        runBlocking { ImManager.initClient() }
        val intent = Intent(ApplicationProvider.getApplicationContext(), ChatActivity::class.java)
            .putExtra("channelType", info.chatChannelInfo.channelType).putExtra("id", info.chatChannelInfo.channelID).putExtra("uid", ben.user.userID)
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        val model = { activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().firstOrNull()?.getViewModel() }
        Start.until("the bubble's tip") { model()?.messages?.value.orEmpty().any { it is MessageComponents.SystemTip && it.icon } }
        assertEquals(pdb.app.im.api.ChatType.REQUEST, model()!!.getChatType().value)
    }

    /** A chat opened as the user lists open one (openChat: the follow list, search results) is a 1:1 chat from its first channel data on, though its intent says instant: Ben's typing shows. */
    @Test
    fun chatOpenedFromAUserListShowsTyping() {
        Start.signIn(server, "ada@example.test")
        runBlocking { ImManager.initClient() }
        runBlocking { unnamed.openChat("u2") }
        val activity = Start.launch(shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity) as ChatActivity
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        Start.until("the chat taken as a 1:1 chat") { fragment.getViewModel().getChatType().value == pdb.app.im.api.ChatType.FRIEND }
        server.store.chat.typing("u2", fragment.getViewModel().chatIntentData!!.channelKey(), null, true)
        Start.until("Ben's typing") { fragment.typingView.visibility == View.VISIBLE }
    }

    @Test
    fun promptPickedGoesIntoInput() {
        val (activity, fragment) = openChat()
        pickAction(activity, fragment, R.id.input_add_promot)
        val list = { activity.findViewById<RecyclerView>(R.id.rvPrompts) }
        Start.until("the server's prompts") { (list()?.adapter?.itemCount ?: 0) == 3 }
        Start.until("the prompts laid out") { list().findViewHolderForAdapterPosition(1) != null }
        list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Which character is most like you?", fragment.binding.chatInputPanel.binding.etInput.text.toString())
    }

    @Test
    fun pickedMusicIsSent() {
        val (activity, fragment) = openChat()
        Start.until("the chat bound") { fragment.getViewModel().channelState?.value != null }
        pickAction(activity, fragment, R.id.input_add_music)
        val picker = { activity.supportFragmentManager.findFragmentByTag("DeezerMusicPicker") as? DeezerMusicPicker }
        val chart = { picker()?.view?.findViewById<RecyclerView>(pdb.app.fundation.R.id.rvMusic)?.adapter as? BaseAdapter<*> }
        Start.until("the music chart") { (chart()?.itemCount ?: 0) > 0 }
        val track = chart()!!.getItem(0) as Track
        picker()!!.onItemClick(chart()!!, picker()!!.requireView(), 0)
        Start.until("the music card on the chat server") {
            sent().any { it.extraData["customMessageType"] == "musicTrack" && it.extraData["title"] == track.title && it.extraData["previewURL"] == track.url }
        }
        Start.until("the music card in the chat") {
            fragment.getViewModel().messages.value.filterIsInstance<MessageComponents.MessageData>().any { it.contentType() == 4 }
        }
    }
}
