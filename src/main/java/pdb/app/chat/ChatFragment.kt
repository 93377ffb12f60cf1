/*
 * Runs one chat conversation screen: a Compose message list inside a view layout, an input panel,
 * a top bar and optional warning, prompt and typing views. onViewCreated builds the binding, sets
 * the list content, wires the input panel's callbacks to the view model and starts collectors for
 * UI state, prompts and titles. It then reads the chat data stored by newInstance and passes it to
 * the view model through bindChatIntent. counterState is shared: sending and the unread button
 * increase it, and the list scrolls to its newest row whenever it changes. Everything that touches
 * binding must run after onViewCreated has set it.
 */
package pdb.app.chat

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.pullrefresh.PullRefreshIndicator
import androidx.compose.material3.pullrefresh.pullRefresh
import androidx.compose.material3.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.foundation.layout.Arrangement
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import pdb.app.base.R
import unnamed.CpLoadingView
import pdb.app.chat.message.components.ChatListLoad
import pdb.app.im.api.ChatIntentData
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope
import io.getstream.chat.android.models.Reaction
import github.leavesczy.matisse.Matisse
import github.leavesczy.matisse.MatisseContract
import pdb.app.base.router.Router
import pdb.app.base.ui.BottomAction
import pdb.app.base.ui.BottomAction.Companion.showIn
import pdb.app.chat.databinding.FragmentChatBinding
import pdb.app.chat.groups.GroupChatHelper
import pdb.app.fundation.giphy.GiphyPickerSheet
import pdb.app.fundation.music.DeezerMusicPicker
import androidx.core.view.isVisible
import pdb.app.im.typing.TypingIndicatorAnimationView
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.base.wigets.banner.TwoLineActionBanner
import pdb.app.chat.databinding.ViewChatBirthYearWaringBinding
import pdb.app.chat.databinding.ViewChatAcceptRequestBinding
import unnamed.AudioItem
import unnamed.ChatWarning
import unnamed.ConfirmBirthYearPrompt
import unnamed.UserWarning
import unnamed.ChatUiState
import unnamed.LoadState
import unnamed.MessageComponents

/**
 * A chat conversation: the message list, the input panel and the top bar with whom the chat is
 * with. It is opened with a [ChatIntentData] ("chatTargetInfo") and shows what [ChatViewModel]
 * builds.
 */
class ChatFragment : BaseUserNoStateFragment<ChatViewModel>(R.layout.fragment_chat, ChatViewModel::class.java) {

    companion object {
        /**
         * Stores the data under "chatTargetInfo" through ChatArgsBundler, the same key
         * onViewCreated reads back, so the two must change together.
         */
        fun newInstance(data: ChatIntentData): ChatFragment = ChatFragment().apply {
            arguments = Bundle().also(ChatArgsBundler(data))
        }
    }

    /**
     * Set once in onViewCreated; syncInsets checks isInitialized because it can be called before
     * that.
     */
    lateinit var binding: FragmentChatBinding
        private set

    /** Goes up by one each time the list should jump to its newest message. */
    val counterState = MutableStateFlow(0)
    /**
     * Set true by a pull to refresh and back to false after a short delay; both the pull state and
     * the indicator read it.
     */
    private val isRefreshing = MutableStateFlow(false)

    /**
     * The coroutine scope of the view's lifecycle, so work launched here ends when the view is
     * destroyed; reading it before the view exists fails.
     */
    val fragmentScope get() = viewLifecycleOwner.lifecycleScope

    fun getViewModel(): ChatViewModel = viewModel

    /** Banner above the messages asking to complete the profile; made when first needed. */
    var topBanner: TwoLineActionBanner? = null

    /** Age-gate warning above the messages; made when first needed. */
    var birthYearWarningBinding: ViewChatBirthYearWaringBinding? = null
        /**
         * Only getOrCreateBirthYearWarning assigns it, so at most one warning view is ever
         * inflated.
         */
        private set
    /**
     * The first entry of the latest promptsState list, kept so a tap on the warning's action knows
     * which warning is showing; null when that list is null or empty.
     */
    private var shownWarning: ChatWarning? = null

    /** The accept-request panel, while the chat shows one; its title names the chat (presenceUpdateCoroutine). */
    private var acceptRequestPanel: ViewChatAcceptRequestBinding? = null
    fun getAcceptRequestBinding(): ViewChatAcceptRequestBinding? = acceptRequestPanel

    /** The friendship heart's progress, where the screen shows one; InputWatcher reads it. */
    var heartProgressView: pdb.app.chat.widgets.HeartProgressView? = null
    /**
     * Built on first use, which in this file is showMoreButton for group chats.
     */
    private val groupChatHelper by lazy { GroupChatHelper(this, viewModel) }
    /**
     * Follows state.bannedFlag; while true, render keeps the ban tip as the input's hint instead
     * of putting back "Aa".
     */
    private var inputBlocked = false

    /** The user may not write here (banned from the group): the group menu only offers a report. */
    fun isInputBlocked(): Boolean = inputBlocked

    /** Picked images are sent one by one ([MediaSendCoroutine]). */
    private val pickMediaLauncher = registerForActivityResult(MatisseContract()) { medias ->
        if (medias.isNotEmpty()) launch { MediaSendCoroutine(medias, this@ChatFragment).run() }
    }

    /**
     * Inflates the warning once, puts it at index 0 of the list container so it sits above the
     * messages, and wires its action; every call, including later ones, makes it visible again.
     */
    fun getOrCreateBirthYearWarning(): ViewChatBirthYearWaringBinding =
        (birthYearWarningBinding ?: ViewChatBirthYearWaringBinding.inflate(layoutInflater, binding.chatListContainer, false).also {
            binding.chatListContainer.addView(it.root, 0)
            it.tvAction.setOnClickListener { onWarningAction() }
            birthYearWarningBinding = it
        }).also { it.root.visibility = View.VISIBLE }

    /** Confirms the user's own birth year, or opens the other user (to report them) for their warnings. */
    private fun onWarningAction() {
        // Reads shownWarning into a local value so the branches can use the warning's subtype.
        when (val warning = shownWarning) {
            is ConfirmBirthYearPrompt -> Router.toConfirmBirth()
            is UserWarning -> Router.toUser(warning.userId)
            else -> Unit
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider's result is cast to this screen's binding type; everything below depends on
        // it.
        binding = ChatBindingProvider()(this) as FragmentChatBinding
        // Disposes the composition with the view tree's lifecycle, so the list does not outlive
        // the fragment's view.
        binding.msgList.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        // The list draws bottom-up, so it gets the newest row first.
        val newestFirst = viewModel.messages.map { it.asReversed() }
        // The list gets the reversed flow, so index 0 of the LazyColumn is the newest message.
        binding.msgList.setContent { ChatScreenContent(isRefreshing, newestFirst, this)() }
        // Raising the counter makes the list scroll to index 0, the newest row.
        binding.unreadScrollView.onScrollToBottom = { counterState.value += 1 }
        // The counter goes up whether or not the send is accepted; the returned canSend tells the
        // panel whether to clear its text.
        binding.chatInputPanel.onSend = { text ->
            viewModel.sendMessage(text)
            counterState.value += 1
            viewModel.canSend // a refused text stays in the input
        }
        binding.chatInputPanel.onRecordConfirm = { path -> viewModel.sendAudio(AudioItem(path)) }
        binding.chatInputPanel.onPickImages = { pickMediaLauncher.launch(Matisse()) }
        binding.chatInputPanel.onGifClick = { GiphyPickerSheet.show(parentFragmentManager, GifSendAction(this)) }
        binding.chatInputPanel.onPickMusic = { DeezerMusicPicker.show(parentFragmentManager, tag = true, onPicked = MusicSendAction(this)) }
        // Toggles the panel: shows it when it was never made or is hidden, otherwise hides it.
        binding.chatInputPanel.onPromptClick = { setPromptVisible(promptsView?.isVisible != true) }
        // The sheet lists the input panel's own action group plus a cancel group; each picked id
        // runs the same callback as the matching input button.
        binding.chatInputPanel.onAddMoreClick = {
            BottomAction.create(arrayOf(binding.chatInputPanel.buildActionGroup(), BottomAction.createCancelGroup(requireContext()))) { view ->
                when (view.id) {
                    pdb.app.chat.R.id.input_add_photo -> binding.chatInputPanel.onPickImages?.invoke()
                    pdb.app.chat.R.id.input_add_music -> binding.chatInputPanel.onPickMusic?.invoke()
                    pdb.app.chat.R.id.input_add_promot -> binding.chatInputPanel.onPromptClick?.invoke()
                }
            }.showIn(parentFragmentManager)
        }
        binding.chatInputPanel.onInputMention = { text, start ->
            // A typed '@' in a group chat opens its members to pick whom to mention.
            val groupId = viewModel.getGroupId()
            if (!groupId.isNullOrEmpty() && text != null) launch { MentionSheetLauncher(this@ChatFragment, groupId, text, start).run() }
        }
        // The other member's typing shows above the input.
        typingView = TypingIndicatorAnimationView(requireContext()).also {
            // Hidden until render receives typing true; index 0 puts it above the input panel in
            // the container.
            it.isVisible = false
            binding.inputContainer.addView(it, 0)
        }
        // Typing counts while the input holds text (the send clears it).
        binding.chatInputPanel.onTyping = { if (!binding.chatInputPanel.binding.etInput.text.isNullOrEmpty()) viewModel.onTyping() }
        // Each UI state emission goes through render, which only touches the parts whose fields
        // are set.
        launch { viewModel.uiState.collect { render(it) } }
        launch {
            // The collector gets the view's lifecycle and this fragment, so it can show the
            // warning view through getOrCreateBirthYearWarning.
            val warnings = BirthYearWarningCollector(viewLifecycleOwner.lifecycle, this@ChatFragment)
            viewModel.promptsState.collect { list ->
                shownWarning = list?.firstOrNull()
                warnings.emit(list.orEmpty())
            }
        }
        launch {
            // Titles come from three places (the intent's title, the channel and the header);
            // empty names are skipped, so whichever non-empty value arrives last is shown.
            viewModel.channelStateFlow.collect { peer ->
                peer?.name?.takeIf { it.isNotEmpty() }?.let { binding.appTopBar.setTitle(it) }
            }
        }
        launch {
            viewModel.headerState.collect { header ->
                header.title?.takeIf { it.isNotEmpty() }?.let { binding.appTopBar.setTitle(it) }
            }
        }
        // Without chat data the activity is closed and nothing is bound; the collectors launched
        // above have already started by then.
        val data = requireArguments().getParcelable<ChatIntentData>("chatTargetInfo") ?: run {
            activity?.finish()
            return
        }
        // Music and conversation prompts are offered in 1:1 chats.
        binding.chatInputPanel.musicEnable = data.groupID.isNullOrEmpty()
        binding.chatInputPanel.promptEnable = data.groupID.isNullOrEmpty()
        // isNewIntent is false because the arguments already hold this data.
        bindChatIntent(data, false)
        launch { ChatEventCollector(data, viewModel, viewLifecycleOwner) }
        // The more button is shown only for group chats.
        if (!data.groupID.isNullOrEmpty()) groupChatHelper.showMoreButton()
    }

    /** The typing dots above the input. */
    lateinit var typingView: TypingIndicatorAnimationView

    /** The prompts panel above the input; made when first shown. */
    private var promptsView: ChatPromptsView? = null

    /** Shows or hides the conversation prompts; a prompt picked goes into the input. */
    fun setPromptVisible(visible: Boolean) {
        // A hide request before the panel exists does nothing, so no panel is built just to hide
        // it.
        if (!visible && promptsView == null) return
        // The first show builds the panel and puts it at index 0 of the input container, above the
        // typing view, at full width (-1) and wrapped height (-2). Prompts load once here; later
        // shows reuse them, and only the shuffle button loads again.
        val view = promptsView ?: ChatPromptsView(requireContext(), viewModel = viewModel).also { prompts ->
            prompts.onShuffleClick = { loadPrompts(prompts) }
            prompts.onSwipeDismiss = { setPromptVisible(false) }
            // A picked prompt replaces the whole input text, then the panel hides.
            prompts.onPromptClick = { text ->
                binding.chatInputPanel.binding.etInput.setText(text)
                setPromptVisible(false)
            }
            binding.inputContainer.addView(prompts, 0, android.widget.LinearLayout.LayoutParams(-1, -2))
            promptsView = prompts
            loadPrompts(prompts)
        }
        // The input panel's prompt button state follows the panel's visibility.
        binding.chatInputPanel.promptActive = visible
        view.animateVisibility(visible)
    }

    /**
     * Sets LOADING, then fetches. Any exception or a null result gives ERROR; an empty list gives
     * EMPTY (after setting the empty list); otherwise SUCCESS, for example three prompts are set
     * and SUCCESS is shown.
     */
    private fun loadPrompts(view: ChatPromptsView) {
        view.setLoadState(LoadState.LOADING)
        launch {
            val prompts = runCatching { viewModel.fetchImApiList().data.result }.getOrNull()
            if (prompts == null) {
                view.setLoadState(LoadState.ERROR)
            } else {
                view.setPrompts(prompts)
                view.setLoadState(if (prompts.isEmpty()) LoadState.EMPTY else LoadState.SUCCESS)
            }
        }
    }

    /** Shows the chat of [data]; [isNewIntent] when the screen was already open on another chat. */
    fun bindChatIntent(data: ChatIntentData, isNewIntent: Boolean) {
        // For a new chat on an open screen the arguments are replaced, so a later rebuild of the
        // view reads the new chat instead of the old one.
        if (isNewIntent) arguments = Bundle().also(ChatArgsBundler(data))
        // A null title leaves the current one; the channel and header collectors may still replace
        // it.
        data.title?.let { binding.appTopBar.setTitle(it) }
        // What the share sheet hands on (its text, then its link) waits in the input for the user to send.
        data.shareLink?.takeIf { it.isNotEmpty() }?.let { link ->
            binding.chatInputPanel.binding.etInput.setText(listOfNotNull(data.shareContent?.takeIf { it.isNotEmpty() }, link).joinToString("\n"))
        }
        // Hands the chat and the view's lifecycle to the view model, which then produces the
        // states collected above.
        viewModel.bindChat(data, viewLifecycleOwner)
    }

    /**
     * Every field of the state is optional: null leaves that part of the screen as it is, so a
     * state can change just one thing.
     */
    private fun render(state: ChatUiState) {
        state.loadState?.let {
            when (it) {
                LoadState.LOADING -> showLoading()
                // A RESET load state closes the whole screen.
                LoadState.RESET -> {
                    dismissFragment()
                    activity?.finish()
                }
                else -> dismissFragment()
            }
        }
        // Handled after loadState, so when a state has both, listLoadState decides whether loading
        // stays up.
        state.listLoadState?.let { if (it == LoadState.LOADING) showLoading() else dismissFragment() }
        // Only a true flag shows the toast; false and null do nothing.
        state.deliveryError?.takeIf { it }?.let { showDeliveryError() }
        // The limit's value is formatted into the request-limit text.
        state.requestLimit?.let { pdb.app.base.toast.AppToast.newBuilder().setContent(getString(pdb.app.wording.R.string.chat_request_sent_msg_limit_tips, it)).show() }
        state.requestState?.let {
            binding.stateLayout.setState(it)
            // A group the user is not in yet is joined by writing in it: the input says so until then.
            if (it == LoadState.REQUEST_NEXT) binding.chatInputPanel.binding.etInput.hint = getString(pdb.app.wording.R.string.group_chat_join_input_hint)
            else if (it == LoadState.SUCCESS && !inputBlocked) binding.chatInputPanel.binding.etInput.hint = "Aa"
        }
        // Handled after requestState, so a state that carries both SUCCESS and a true ban ends
        // with the ban tip as the hint; false clears the block without changing the hint here.
        state.bannedFlag?.let { inputBlocked = it; if (it) showBannedState() }
        state.typing?.let { typingView.isVisible = it }
        // Only true opens the prompts; false does not close them.
        state.promptShow?.takeIf { it }?.let { setPromptVisible(true) }
    }

    /** A member banned from the group: the input shows the ban's tip in place of its hint. */
    fun showBannedState() {
        binding.chatInputPanel.binding.etInput.hint = getString(pdb.app.wording.R.string.chat_banned_from_group_tip)
    }

    fun showLoading() {
        // render's loading states go through this call and dismissFragment.
        showBlockAlert()
    }

    fun dismissFragment() {
        resetLoadingDialog()
    }

    fun showDeliveryError() {
        Toast.makeText(requireContext(), getString(pdb.app.wording.R.string.chat_message_not_deliverd_content), Toast.LENGTH_SHORT).show()
    }

    fun refresh() = viewModel.forceRefresh()

    /** The height of the top bar, which the keyboard's inset covers before it reaches the input. */
    fun getTopBarHeightField(): Int = binding.appTopBar.height

    /** The window insets changed: keeps the input above the keyboard. */
    fun syncInsets() {
        // Called with new insets, which can arrive before onViewCreated has set the binding.
        if (!::binding.isInitialized) return
        // Pads only when the keyboard height changed: a layout asked for on every layout would never end.
        val ime = androidx.core.view.ViewCompat.getRootWindowInsets(binding.root)
            ?.getInsets(androidx.core.view.WindowInsetsCompat.Type.ime())?.bottom ?: 0
        // For example, an 800-pixel keyboard pads the input by 800; another call at 800 does
        // nothing, and closing the keyboard sets 0.
        if (binding.inputContainer.paddingBottom != ime) {
            binding.inputContainer.setPadding(binding.inputContainer.paddingLeft, binding.inputContainer.paddingTop, binding.inputContainer.paddingRight, ime)
        }
    }

    fun onMessageTap(message: MessageComponents) {
        viewModel.onMessageClick(message)
    }

    fun onMessageLongClick(message: MessageComponents, anchor: View?) {
        // Only real messages open the menu; every other row type ignores the long press.
        val data = message as? MessageComponents.MessageData ?: return
        // The menu offers moderation by the viewer's own role in the group (data.userRole is the sender's).
        MessageModActionFragment.show(
            parentFragmentManager, data, ChatViewModel.roleCache(viewModel)[viewModel.userContext.getUserId()], anchor,
            actionListener = { id -> onMessageAction(data, id) },
            reactionListener = { option ->
                viewModel.sendReaction(
                    Reaction(messageId = data.message.id, type = option.type, extraData = mapOf("url" to option.url)),
                    data.message.ownReactions.any { it.type == option.type },
                )
            },
        )
    }

    private fun onMessageAction(data: MessageComponents.MessageData, id: Int) {
        when (id) {
            // The next message sent answers this one.
            pdb.app.base.R.id.common_reply -> viewModel.quotedMessage = data.message
            // Copies the message text as plain text under the label "message".
            pdb.app.base.R.id.common_copy -> {
                val clipboard = requireContext().getSystemService(android.content.ClipboardManager::class.java)
                clipboard?.setPrimaryClip(android.content.ClipData.newPlainText("message", data.message.text))
            }
            // Translate goes through the same view model path as a tap on the message.
            pdb.app.base.R.id.common_translate -> viewModel.onMessageClick(data)
            // A failed report is swallowed by runCatching and shows nothing.
            pdb.app.base.R.id.common_report -> launch { runCatching { ReportMessageAsync(viewModel, data.message)() } }
            // Group moderation: the group's server deletes, removes or bans; the chat follows.
            pdb.app.base.R.id.common_delete -> viewModel.getGroupId()?.let { groupId ->
                launch { runCatching { viewModel.deleteMessageRemote(groupId, data.message) } }
            } ?: viewModel.deleteMessage(data.message)
            // Removing and banning need a group id; in a one-to-one chat these ids do nothing.
            pdb.app.chat.R.id.chat_remove_user -> viewModel.getGroupId()?.let { groupId ->
                launch { runCatching { EditMemberCoroutine(viewModel, groupId, data.message) } }
            }
            pdb.app.chat.R.id.chat_ban_user -> viewModel.getGroupId()?.let { groupId ->
                launch { runCatching { BlockUserRequest(viewModel, groupId, data.message)() } }
            }
        }
    }

    /**
     * A tap on the reaction area always uses "like", passing whether the user has already liked
     * the message.
     */
    fun onReactionClick(message: MessageComponents) {
        val data = message as? MessageComponents.MessageData ?: return
        viewModel.sendReaction(Reaction(messageId = data.message.id, type = "like"), data.message.ownReactions.any { it.type == "like" })
    }

    /**
     * Opens the profile of the message's sender.
     */
    fun onUserClick(message: MessageComponents) {
        val data = message as? MessageComponents.MessageData ?: return
        Router.toUser(data.message.user.id)
    }

    fun onReadReceiptClick(data: MessageComponents.ReadTipsModel) {
        // "X read your message": checking it costs coins (the coin sheet also offers premium to a free user).
        val status = data as? MessageComponents.ReadStatus ?: return
        // Runs only when notSeen is false; the channel key is passed, or an empty string when
        // there is no intent data.
        if (!status.notSeen) launch { viewModel.rechargeHandler.sendRead(status.id, false, viewModel.chatIntentData?.channelKey().orEmpty()) }
    }

    fun onMessageUpdate(data: MessageComponents.SimpleContentModel) {
        val action = data.actionModel ?: return
        // Only action type 1001 starts SendGreetingMention; other types and a missing action do
        // nothing.
        if (action.actionType == 1001) launch { SendGreetingMention(action.message, viewModel).run() }
    }

    fun onRequestEvent(data: MessageComponents.EmojiActionBanner) {
        // Sends the banner's tip as a message, or an empty string when the tip is null.
        viewModel.sendMessage(data.tip.orEmpty())
    }

    fun onRequestAction(data: MessageComponents.EmojiActionBanner) {
        // The banner's action closes the whole screen.
        activity?.finish()
    }

    /**
     * The Compose content of the message list: it draws the rows, handles pull to refresh and
     * loading more, hides or shows the unread button and scrolls to the newest row whenever the
     * fragment's counterState changes.
     */
    class ChatScreenContent(
        private val isRefreshing: MutableStateFlow<Boolean>,
        private val messages: Flow<List<MessageComponents>>,
        private val fragment: ChatFragment
    ) {

        @Composable
        operator fun invoke() {
            // Starts from an empty list, so the first frame is empty until the flow emits.
            val items = messages.collectAsState(initial = listOf())
            // The live message state is handed to every bubble row.
            val messageLiveState = fragment.viewModel.messageLiveData().observeAsState()

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = colorResource(id = R.color.window_bg)),
                contentAlignment = Alignment.TopStart
            ) {
                val lazyColumnState = rememberLazyListState()
                // Marks refreshing, asks the view model for more messages, then clears the flag:
                // 500 ms later when loadMore returned true, 100 ms when it returned false.
                val onRefresh: () -> Unit = {
                    isRefreshing.value = true
                    fragment.launch {
                        // hold the indicator longer when more messages are being loaded
                        val delay = if (fragment.viewModel.loadMore()) 500L else 100L
                        delay(delay)
                        isRefreshing.value = false
                    }
                }
                // Reads isRefreshing as state, so the pull state follows onRefresh's changes.
                val pullState = rememberPullRefreshState(
                    isRefreshing.collectAsState().value,
                    onRefresh
                )
                // main component
                LazyColumn(
                    state = lazyColumnState,
                    reverseLayout = true,
                    modifier = Modifier.pullRefresh(pullState),
                    verticalArrangement = Arrangement.Top
                ) {
                    // Each component becomes one row; only message rows are keyed by message id,
                    // so they keep their state as rows shift, while the others are placed by
                    // position.
                    items.value.forEach {
                        when (it) {
                            is MessageComponents.DateSeparator -> item(
                                contentType = "DateSeparator",
                                key = null
                            ) {
                                TimestampItem(fragment, it)(this)
                            }

                            is MessageComponents.HeaderItem -> item(
                                contentType = "MessageListItem.Header",
                                key = null
                            ) {
                                SenderTitleItem(it)(this)
                            }

                            is MessageComponents.MessageData -> item(
                                key = it.message.id,
                                contentType = it.contentType()
                            ) {
                                MessageBubbleItem(messageLiveState, it, fragment)(this)
                            }

                            is MessageComponents.ReadTips -> item(
                                contentType = "ReadTips",
                                key = null
                            ) {
                                AttachmentItem(it, fragment)(this)
                            }

                            is MessageComponents.UserInfoHeader -> item(
                                contentType = "UserInfoHeader",
                                key = null
                            ) {
                                MessageBodyItem(it)(this)
                            }

                            is MessageComponents.SimpleContentModel -> item(
                                contentType = "SimpleContent",
                                key = null
                            ) {
                                NoticeItem(it, fragment)(this)
                            }

                            is MessageComponents.EmojiActionBanner -> item(
                                contentType = "EmojiActionBanner",
                                key = null
                            ) {
                                CardItem(it, fragment)(this)
                            }

                            is MessageComponents.LoadingItem -> item(
                                contentType = "LoadHeader",
                                key = null
                            ) {
                                // The loading row draws its spinner only while LOADING; in other
                                // states it stays empty.
                                if (it.loadState() == LoadState.LOADING) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 0.dp, vertical = 16.dp),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        CpLoadingView(
                                            modifier = Modifier.align(Alignment.TopCenter),
                                            color = colorResource(id = R.color.gray_02)
                                        )
                                    }
                                }
                            }

                            else -> {}
                        }
                    }
                }

                // Near the end of the list it asks for more messages. The unread button is hidden
                // at the bottom and shown elsewhere, and reaching the bottom also calls
                // setUnreadVisible(true).
                ChatListLoad(lazyColumnState, onRequestLoadMore = {
                    fragment.launch { fragment.viewModel.loadMore() }
                }, onScrollAtBottom = { isAtBottom ->
                    fragment.binding.unreadScrollView.visibility =
                        if (isAtBottom) View.GONE else View.VISIBLE
                    if (isAtBottom) {
                        fragment.viewModel.setUnreadVisible(true)
                    }
                })

                val latestScrollState by fragment.counterState.collectAsStateWithLifecycle()
                // The effect restarts on every counter change and jumps to index 0, the newest
                // row; it also runs once on first composition, for example at 0, so the list opens
                // at the newest message.
                LaunchedEffect(key1 = latestScrollState) {
                    lazyColumnState.scrollToItem(0)
                }


                // Drawn at the top center, over the list, and driven by the same flag as the pull
                // state.
                PullRefreshIndicator(
                    isRefreshing.collectAsState().value,
                    pullState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentColor = colorResource(id = R.color.pbdgreen_04)
                )
            }
        }
    }

    /**
     * Writes the chat data under "chatTargetInfo"; it is used with Bundle.also in newInstance and
     * bindChatIntent, so both store the data the same way.
     */
    class ChatArgsBundler(private val chatIntentData: ChatIntentData) : (Bundle) -> Unit {
        override fun invoke(args: Bundle) {
            args.putParcelable("chatTargetInfo", chatIntentData)
        }
    }

}
