/*
 * Runs a bottom sheet for composing a reply that combines text with queued images, Giphy GIFs,
 * recorded or prefilled audio, quick emojis and mentions. onViewCreated prefills the input, images
 * and audio from the "sendInfo" argument. It then builds the bottom panel, the image list and the
 * GIF row, which share imagesAdapter, postResourceViewModel and the binding. Every image enters
 * through addImageUri, which shows it and starts its upload in the view model under a fresh id;
 * submit later turns the adapter's ids into the uploaded list. When the "codee" source is POST,
 * the sheet sends the reply through replyViewModel and closes when uiState reports success;
 * otherwise it passes the text and audios to onSubmitCallback and to the listener installed by
 * showSheet.
 */
package pdb.app.profilebase.comment

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import github.leavesczy.matisse.MatisseContract
import github.leavesczy.matisse.MediaResource
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.common.PickImages
import pdb.app.base.databinding.ViewCommentInputBarBinding
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.toast.showWarningMessage
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.InputPostSheet
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.post.PostAudioView
import pdb.app.base.wigets.post.PostBottomInputPanel
import pdb.app.base.wigets.post.RecoderView
import pdb.app.chat.widgets.QuickEmojiAdapter
import pdb.app.common.UserContext
import pdb.app.common.giphy.GiphyMedia
import pdb.app.common.giphy.GiphyPickerAdapter
import pdb.app.fundation.giphy.GiphyPickerSheet
import pdb.app.profilebase.R as ProfileR
import pdb.app.profilebase.post.CreatePostImagesAdapter
import unnamed.PickedPostImage
import pdb.app.profilebase.post.PostCommentDetailActivity
import pdb.app.profilebase.post.ReplyPostResourceViewModel
import pdb.app.repo.audios.AudioInfo
import pdb.app.repo.post.PostImage
import pdb.app.wording.R as WordingR
import recorder.Recorder
import unnamed.AddPostImage
import unnamed.AppAlertDialog
import unnamed.AudioPermissionAlert
import unnamed.DefaultRequestScope
import unnamed.GifController
import unnamed.GiphySearchRepository
import unnamed.LoadState
import unnamed.MentionInputController
import unnamed.OnItemClickListener
import unnamed.PickImageRequest
import unnamed.PostState
import unnamed.PlayerManager
import unnamed.ReplyRequest
import unnamed.RichText
import pdb.app.base.router.Router
import unnamed.ScreenLockHost
import unnamed.SomeAudioSource
import unnamed.SubmitPayload
import unnamed.UriHandler
import unnamed.UserSettingPage
import unnamed.dpToPx
import unnamed.dpToPxInt
import unnamed.focusAndShowKeyboard
import unnamed.hideKeyboard
import unnamed.getColorCompat
import unnamed.getViewModel
import unnamed.hasPermission
import unnamed.launchCoroutine
import unnamed.lazyNone
import unnamed.logError
import unnamed.ArouterFacade
import unnamed.randomUuid
import unnamed.setHorizontalPadding
import unnamed.setTextKeepCursor
import unnamed.setViewEnabled
import unnamed.showIme
import unnamed.showImeDelayed
import unnamed.viewModelOf
import unnamed.withArguments

/**
 * Serves as the click callback of the image list through onItemClick, and as the listener handed
 * to GifController in setupGifPicker.
 */
class BlockingCommentInputSheet : InputPostSheet(
    maxLength = 5000
), OnItemClickListener, GifController.Listener {

    private fun addImageUri(uri: Uri) {
        // Does nothing until onViewCreated has created imagesAdapter.
        val adapter = imagesAdapter ?: return
        val imageId = randomUuid()
        val image = PickedPostImage(imageId, uri)
        // Inserts before the current last item, so a trailing entry appended by
        // appendAddItemIfNeeded stays at the end. With two images plus that entry, itemCount is 3
        // and the new image lands at index 2; an empty list gives index 0.
        val insertPos = (adapter.itemCount - 1).coerceAtLeast(0)
        adapter.insertDatas(insertPos, listOf(image))
        adapter.appendAddItemIfNeeded()
        binding?.rvImages?.visibility = View.VISIBLE
        binding?.rvImages?.scrollToPosition(adapter.itemCount - 1)
        // The same id links the adapter row to its upload in the view model, which is how removal,
        // retry and submit find it again.
        postResourceViewModel.addImage(requireContext(), imageId, uri, DefaultRequestScope())
    }

    fun hideKeyboard() {
        binding?.etInput?.hideKeyboard()
    }

    /**
     * dismissAllowingStateLoss permits dismissal even after the host has saved its state, and any
     * exception is swallowed so a late SUCCESS from uiState cannot crash the sheet.
     */
    fun dismissSafely() {
        try {
            dismissAllowingStateLoss()
        } catch (_: Throwable) {
        }
    }

    /**
     * The backing field is updated even without a view, but the UI switch below runs only with a
     * binding and only when the value changes, so assigning the same value twice does nothing.
     */
    override var isGifMode: Boolean = false
        set(value) {
            val old = field
            field = value
            val b = binding ?: return
            if (old != value) {
                // Entering GIF mode turns the keyboard action into search and immediately searches
                // with the text already typed.
                if (value) {
                    b.etInput.foreground?.alpha = 255
                    b.etInput.focusAndShowKeyboard()
                    b.etInput.setImeActionLabel(getString(WordingR.string.search), EditorInfo.IME_ACTION_SEARCH)
                    b.etInput.imeOptions = EditorInfo.IME_ACTION_SEARCH
                    textSearchListener?.invoke(b.etInput.text.toString())
                } else {
                    // Leaving GIF mode drops the search action and hides the input's foreground
                    // again.
                    b.etInput.setImeActionLabel(getString(WordingR.string.search), EditorInfo.IME_ACTION_NONE)
                    b.etInput.imeOptions = EditorInfo.IME_ACTION_UNSPECIFIED
                    b.etInput.foreground?.alpha = 0
                }
                b.ivClearGif.visibility = if (value) View.VISIBLE else View.GONE
                updatePostButtonVisibility() // Use centralized visibility logic
                // Resets the GIF results through the controller once setupGifPicker has installed
                // the listener.
                clearListener?.invoke()
            }
        }

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is created. An empty selection adds nothing and leaves the keyboard
     * alone.
     */
    private val matisseContract = registerForActivityResult(MatisseContract()) { medias: List<MediaResource> ->
        if (medias.isEmpty()) return@registerForActivityResult
        medias.forEach { addImageUri(it.uri) }
        // sendAfterPick was recorded in onCancel from whether the keyboard was open, so the
        // keyboard returns only in that case.
        if (sendAfterPick) {
            restoreKeyboard()
        }
    }

    private var imagesAdapter: CreatePostImagesAdapter? = null

    private var postAudioView: PostAudioView? = null

    private var audioPreviewLayout: View? = null

    private var clearAudioButton: View? = null

    private fun onDeleteImageConfirmed(adapter: CreatePostImagesAdapter, position: Int, v: View) {
        // Runs for any button of the delete dialog but acts only on the OK id. The upload entry is
        // dropped only for PickedPostImage rows, before the adapter row is removed.
        if (v.id == R.id.common_ok) {
            val model = (adapter.getItem(position) as? PickedPostImage)
            if (model != null) {
                postResourceViewModel.removeImage(model.id)
            }
            adapter.removeItemAndRefresh(position, false)
            val currentBinding = binding ?: return
            // Hides the list once the adapter is empty; a remaining trailing entry keeps it
            // visible.
            currentBinding.rvImages.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Constructed at field initialization like the other launchers; each uri it delivers goes
     * through addImageUri.
     */
    private val uriPicker = UriHandler(this) { uri ->
        addImageUri(uri)
    }

    /**
     * Triggers a GIF search for the given query.
     */
    override var textSearchListener: ((String) -> Unit)? = null

    /**
     * Receives the trimmed input when Enter or the search action is pressed in GIF mode;
     * setupGifPicker points it at GifController.updateQuery.
     */
    override var textChangeListener2: ((String) -> Unit)? = null

    /**
     * Controller for the GIF results and the clear command.
     */
    private var gifController: GifController? = null

    /**
     * Set in setupGifPicker to clear the GIF results, and invoked whenever isGifMode changes.
     */
    override var clearListener: (() -> Unit)? = null

    private var bottomPanel: PostBottomInputPanel? = null

    /**
     * Resolved lazily. It sends the reply for the POST source and reports progress through
     * uiState, which onViewCreated collects.
     */
    private val replyViewModel by lazy {
        getViewModel(ReplyViewModel::class.java)
    }

    /**
     * True when the keyboard was open as the picker launched, so the pick callbacks reopen it
     * afterwards.
     */
    private var sendAfterPick = false

    /** Receives the text and audios when the sheet does not send the reply itself (no source). */
    var onSubmitCallback: ((SubmitPayload) -> Unit)? = null

    /** Brings the keyboard back to the input after a picker closed. */
    private fun restoreKeyboard() {
        // Waits 100 ms before requesting the IME. The work is bound to lifecycleScope, so the
        // request is dropped if the fragment is destroyed first.
        binding?.etInput?.showImeDelayed(lifecycleScope, 100L)
    }

    /**
     * Only the first returned uri is used; a null or empty result does nothing.
     */
    private val pickImagesLauncher = registerForActivityResult(PickImages()) { uris ->
        uris?.firstOrNull()?.let { addImageUri(it); if (sendAfterPick) restoreKeyboard() }
    }

    /**
     * Scoped to this sheet; it holds the upload states, board data and image and audio resources
     * that submit reads back.
     */
    private val postResourceViewModel by lazy {
        viewModelOf(ReplyPostResourceViewModel::class.java, this)
    }

    /**
     * Null when newInstance got no source. Only UserSettingPage.POST changes behaviour, in
     * setupBottomPanel and submit.
     */
    private val sendSource by lazyNone {
        this.arguments?.getSerializable("codee") as? UserSettingPage
    }

    companion object {
        /**
         * Stores the flags, source and sendInfo in the arguments Bundle, while the submit callback
         * is kept only on the instance.
         */
        fun newInstance(
            sendInfo: SendInfo,
            enableReplyImages: Boolean = false,
            enableReplyAudio: Boolean = false,
            sendDirectlySource: UserSettingPage? = null,
            pickListener: ((SubmitPayload) -> Unit)? = null
        ): BlockingCommentInputSheet {
            return BlockingCommentInputSheet().also {
                it.onSubmitCallback = pickListener
            }.withArguments {
                putBoolean("canPostImages", enableReplyImages)
                putBoolean("canPostAudio", enableReplyAudio)
                putSerializable("codee", sendDirectlySource)
                putParcelable("sendInfo", sendInfo)
            }
        }
    }

    private val sendInfo by lazyNone {
        // Throws if "sendInfo" was not supplied, so the sheet must be built through newInstance.
        this.requireArguments().getParcelable<SendInfo>("sendInfo")!!
    }

    /**
     * Sets up [PostBottomInputPanel] with Photo/GIF/AI actions for the BlockingCommentInputSheet.
     *
     * Called from [onViewCreated] after the binding is validated.
     */
    private fun setupBottomPanel(panel: PostBottomInputPanel, b: ViewCommentInputBarBinding) {
        // Captured once here, so the permission request and the mount check below use the activity
        // present at setup.
        val hostActivity = activity
        // 1. Load the board options for this resource's board.
        postResourceViewModel.loadBoard(sendInfo.fromId)

        // 2. Populate bottom panel action tiles (photo / gif / ai).
        panel.updateOptions(
            canPostImages = canPostImages,
            canPostAudio = requireArguments().getBoolean("canPostAudio", false),
            validateAiChat = true,
            canMention = false,
        )
        panel.setRecorder(Recorder(requireContext(), lifecycle))
        // Returns true only when RECORD_AUDIO is already granted. Otherwise it returns false after
        // acting for a BaseActivity host: either shouldShowPermissionAlert shows its alert, or,
        // when that returns false, the system request is launched. A host that is not a
        // BaseActivity just gets false.
        panel.setRecodeAudioPermissionRequest {
            if (hostActivity == null || !hostActivity.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                if (hostActivity is BaseActivity) {
                    if (!AudioPermissionAlert.shouldShowPermissionAlert(
                            requireContext(),
                            hostActivity.permissionLauncher
                        )
                    ) {
                        hostActivity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                }
                return@setRecodeAudioPermissionRequest false
            }
            true
        }
        // postAudioView and audioPreviewLayout are null outside the POST mount, so these calls are
        // then skipped.
        panel.setOnRecordCancel {
            postAudioView?.reset()
            audioPreviewLayout?.visibility = View.GONE
        }
        panel.setOnRecordConfirm { res ->
            postAudioView?.setSource(res.uri)?.also { it.visibility = View.VISIBLE }
            postAudioView?.setDuration(res.duration)
            audioPreviewLayout?.visibility = View.VISIBLE
            // A freshly recorded clip is registered with a null path and its recorded duration.
            // Prefilled clips below pass their real path and duration.
            postResourceViewModel.setAudio(randomUuid(), res.uri, null, res.duration)
        }
        panel.recorderView.apply {
            visibility = View.GONE
            recordDuration = RecoderView.ShortRecordDuration()
        }
        panel.setOnActionClick {
            when (it.id) {
                // Goes through onCancel, which opens the picker only while no image is queued and
                // records whether to restore the keyboard.
                R.id.ivPhoto -> onCancel() // Opens the image picker
                R.id.ivGif -> {
                    // The selected GIF is queued via addImageUri like any other photo.
                    if (panel.gifAvaliable) {
                        // gifAvaliable is set by setupGifPicker, which runs after this setup in
                        // onViewCreated. A chosen GIF is added only when isFullWithAddItem reports
                        // true; otherwise the max-count warning is shown, and after adding, the
                        // input is refocused 100 ms later.
                        GiphyPickerSheet.show(parentFragmentManager) { gif ->
                            if (imagesAdapter?.isFullWithAddItem() == true) {
                                addImageUri(Uri.parse(gif.url))
                                lifecycleScope.launch {
                                    delay(100L)
                                    b.etInput.focusAndShowKeyboard()
                                }
                            } else {
                                AppToast.showWarningMessage(getString(WordingR.string.upload_image_exceeds_max_count))
                            }
                        }
                    }
                }

                // Opens the route through ArouterFacade with the current user's id; no state of
                // the sheet is involved.
                R.id.ivAI -> ArouterFacade.build("/user/follows")
                    .withString("uid", UserContext.currentUserId())
                    .withInt("scene", 2)
                    .navigate()
            }
        }

        bottomPanel = panel
        // 3. Mount into the sheet: the gallery button is hidden when the panel is shown.
        if (hostActivity is PostCommentDetailActivity || sendSource == UserSettingPage.POST) {
            b.ivGallery.visibility = View.GONE
            // Every non-null board emission re-applies the panel options from the board's image
            // and audio flags, keeping GIF off and AI on.
            lifecycleScope.launchCoroutine {
                postResourceViewModel.boardFlow.filterNotNull().collectLatest { data ->
                    bottomPanel?.updateOptions(
                        canPostImages = data.canPostImage,
                        canPostAudio = data.canPostAudio,
                        canPostGif = false,
                        canUseAi = true,
                    )
                }
            }
            // Audio preview row with a clear button.
            postAudioView = PostAudioView(requireContext()).apply {
                setPadding(paddingLeft, 10.dpToPx(), paddingRight, 10.dpToPx())
                setBackgroundResource(R.color.pbdgreen_04)
                visibility = View.GONE
            }
            // The row holds the player and its clear button; it stays hidden until a recording is
            // confirmed or a clip is prefilled.
            audioPreviewLayout =
                LinearLayout(requireContext()).apply {
                    addView(postAudioView)
                    addView(PDBImageView(
                        requireContext(),
                    ).apply {
                        id = R.id.ivClear
                        setImageResource(R.drawable.ic_audio_clear)
                        clearAudioButton = this
                        setOnClickListener {
                            // Releases the recording before clearing the panel and the view model,
                            // so PlayerManager drops the resource still held by the preview.
                            postAudioView?.resource?.let {
                                PlayerManager.getInstance().release(it)
                            }
                            bottomPanel?.setup(null)
                            postResourceViewModel.clearAudio(
                                ""
                            )
                            audioPreviewLayout?.visibility = View.GONE
                        }
                    }, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginStart = 8.dpToPx()
                        topMargin = 6.5.dpToPx()
                    })
                    visibility = View.GONE
                }
            b.topPanels.apply {
                addView(
                    audioPreviewLayout,
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginStart = 12.dpToPx()
                        topMargin = 12.dpToPx()
                    })
            }
            b.container.apply {
                // The !! holds because bottomPanel was assigned just above.
                addView(bottomPanel!!)
            }
            // Each AudioInfo in sendInfo.images is loaded into the panel and the preview and
            // registered with its metadata. With several clips, the preview ends on the last one.
            sendInfo.images?.filterIsInstance<AudioInfo>()?.forEach {
                bottomPanel!!.setup(SomeAudioSource(it.uri, it.duration))
                postResourceViewModel.setAudio(randomUuid(), it.uri, it.metadata, it.duration)
                postAudioView!!.setSource(
                    it.uri
                )
                postAudioView!!.setDuration(
                    it.duration
                )
                audioPreviewLayout!!.visibility = View.VISIBLE
            }

        } else {
            b.ivGallery.visibility =
                if (canPostImages) View.VISIBLE else View.GONE
        }
        // bottomPanel is always set by this point, so the mention controller is created in both
        // branches. While its list is visible, topPanels is hidden.
        bottomPanel?.let {
            MentionInputController(
                viewLifecycleOwner,
                b.etInput,
                b.mentionList,
                it
            )
                .visibilityListener = { visible ->
                    b.topPanels.visibility = if (visible) View.GONE else View.VISIBLE
                }

        }
    }

    /**
     * Only hides the loading indicator; the sheet itself stays open.
     */
    fun dismissSheetNow() {
        dismissLoading()
    }

    /**
     * Read from the arguments on each access; requireArguments throws if the sheet has no
     * arguments.
     */
    private val canPostImages
        get() = requireArguments().getBoolean("canPostImages")

    /**
     * Installs submitListener, which turns the submitted text and audios into a ReplyRequest for
     * the listener. It then shows the sheet under a fixed tag and returns it for chaining.
     */
    fun showSheet(
        hint: String,
        fm: FragmentManager,
        listener: ((ReplyRequest) -> Unit)?
    ): BlockingCommentInputSheet {

        this.hint = hint
        // Destructures SubmitPayload into text and audio triples; with a null listener, submitting
        // does nothing here.
        submitListener = { (text, audios) ->
            if (listener != null) {
                val sendInfo1 = requireArguments().getParcelable<SendInfo>("sendInfo")!!
                val r1 = sendInfo1.copy(
                    content = text,
                    audioMetadata = audios?.map {
                        // Each triple is (uri, path, duration) as built in submit and is passed to
                        // AudioInfo in the order uri, duration, path: (u, "p", 3000) becomes
                        // AudioInfo(u, 3000, "p").
                        AudioInfo(it.first, it.third, it.second)
                    }
                )
                // Image ids follow list order and keep only PickedPostImage rows, so the trailing
                // add entry is skipped. Without an adapter the images value is null rather than an
                // empty list.
                val images = imagesAdapter?.let { adapter ->
                    postResourceViewModel.apiList(
                        adapter.snapshotItems().asSequence()
                            .filter { it is PickedPostImage }
                            .map { (it as PickedPostImage).id }
                            .toList()
                    )
                }
                listener.invoke(ReplyRequest(r1, images))
            }
        }
        this.show(
            fm, "BlockingCommentInputSheet"
        )
        return this
    }

    override fun onCancel() {
        val items = imagesAdapter?.snapshotItems()
        // Returns at once when the adapter already has items, so this path opens the picker only
        // for an empty list.
        if (!items.isNullOrEmpty()) {
            return
        }
        // A positive imeHeight means the keyboard is up, so the pick callback will reopen it.
        val imeHeight = (activity as? BaseActivity)?.imeHeight?.value ?: 0
        sendAfterPick = imeHeight > 0
        (activity as? ScreenLockHost)?.setLocked(false)
        // Requests at most getRemainingSlots images, or 1 when there is no adapter.
        matisseContract.launch(
            PickImageRequest.create(imagesAdapter?.getRemainingSlots() ?: 1)
        )
    }

    override fun onInputChanged(text: String) {
        // Every text change becomes a GIF search once setupGifPicker has installed
        // textSearchListener.
        textSearchListener?.invoke(text)
    }

    /**
     * Shows or hides the "Post" button based on gif mode only.
     */
    private fun updatePostButtonVisibility() {
        val b = binding ?: return
        b.tvPost.visibility = if (!isGifMode) View.VISIBLE else View.GONE
    }

    override fun submit() {
        // Disables the post button, uploads the queued images on the IO dispatcher, then uploads
        // audio, and only after that builds the payload. Any upload failure is logged, hides the
        // loading indicator and ends the coroutine before anything is sent. invokeOnCompletion
        // re-enables the button on every outcome, including cancellation.
        lifecycleScope.launchCoroutine {
            binding?.tvPost?.setViewEnabled(false)
            showLoading(getString(WordingR.string.common_sending))
            // Without an adapter the image upload is skipped entirely; otherwise ids are collected
            // in list order from PickedPostImage rows only.
            imagesAdapter?.let { adapter ->
                val images = adapter.snapshotItems().asSequence()
                    .filter { it is PickedPostImage }
                    .map { (it as PickedPostImage).id }
                    .toList()
                try {
                    withContext(Dispatchers.IO) {
                        postResourceViewModel.uploadImages(lifecycleScope, requireContext(), images)
                    }
                } catch (e: Throwable) {
                    e.logError()
                    dismissLoading()
                    return@launchCoroutine
                }
            }
            // Audio is uploaded only when the preview holds a File; a missing view or any other
            // resource type leaves audios null.
            val audios = if ((postAudioView?.resource as? File) == null) {
                null
            } else {
                val result = runCatching { postResourceViewModel.uploadAudios() }
                result.exceptionOrNull()?.let {
                    it.logError()
                    dismissLoading()
                    return@launchCoroutine
                }
                result.getOrNull()
            }
            // The POST source sends the reply here and waits for uiState to dismiss. Other sources
            // hand the payload to onSubmitCallback and to the listener that showSheet set.
            if (sendSource == UserSettingPage.POST) {
                // requireNotNull throws if an uploaded audio has no path, so every audio that
                // reaches the payload carries one.
                val payload = SubmitPayload(
                    binding!!.etInput.editableText.toString(),
                    audios?.map { Triple(it.uri, requireNotNull(it.path), it.duration) }
                )
                val sendInfo1 = requireArguments().getParcelable<SendInfo>("sendInfo")!!
                val r1 = sendInfo1.copy(
                    content = payload.text,
                    audioMetadata = payload.audios?.map {
                        AudioInfo(it.first, it.third, it.second)
                    }
                )
                val request = ReplyRequest(
                    r1,
                    imagesAdapter?.let { adapter ->
                        postResourceViewModel.apiList(
                            adapter.snapshotItems().asSequence()
                                .filter { it is PickedPostImage }
                                .map { (it as PickedPostImage).id }
                                .toList()
                        )
                    }
                )
                // No dismiss here: the uiState collector in onViewCreated shows loading and closes
                // the sheet on SUCCESS.
                replyViewModel.sendReply(request)
            } else {
                val payload = SubmitPayload(
                    binding!!.etInput.editableText.toString(),
                    audios?.map { Triple(it.uri, requireNotNull(it.path), it.duration) }
                )
                // Both callbacks get the same payload, and either may be null.
                onSubmitCallback?.invoke(payload)
                // The listener showSheet set sends the reply.
                submitListener?.invoke(payload)
            }

        }.invokeOnCompletion {
            binding?.tvPost?.setViewEnabled(true)
        }
    }

    override fun dismiss() {
        // Drops both callbacks so that no later submit can reach them after dismissal.
        dismissLoading()
        submitListener = null
        onSubmitCallback = null
        super.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the callbacks again so they are also released when the view is destroyed without
        // dismiss() being called.
        submitListener = null
        onSubmitCallback = null
    }

    override fun onResume() {
        // Locks the host again after returning from a picker, undoing the unlock in onCancel.
        super.onResume()
        (activity as? ScreenLockHost)?.setLocked(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters. The bottom panel is built first so that postAudioView exists before
        // prefilled audio is applied. setupGifPicker runs after it so that bottomPanel is set when
        // gifAvaliable is enabled.
        super.onViewCreated(view, savedInstanceState)

        view.setHorizontalPadding(16.dpToPxInt())
        // Without a binding nothing below runs, leaving the listeners, the adapter and the GIF
        // picker unset.
        val b = binding ?: return

        // Prefills the input with the rendered sendInfo content, or with an empty string when
        // there is none, keeping the cursor position.
        b.etInput.setTextKeepCursor(
            RichText.render(
                this.sendInfo.content ?: "",
                annotations = this.sendInfo.fromId,
                shouldLimit = true,
                isForMention = true,
                withEmoji = true,
            )
        )
        // Posting defers focus until the input is attached; the view check skips it if the view
        // was destroyed in between.
        b.etInput.post {
            // Request focus on edit text while the view still exists
            if (this@BlockingCommentInputSheet.view != null) {
                b.etInput.requestFocus()
                b.etInput.showIme()
            }
        }
        // In GIF mode, Enter here and the search action below are consumed and send the trimmed
        // query to updateQuery; outside GIF mode both pass through.
        b.etInput.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && isGifMode) {
                textChangeListener2?.invoke(b.etInput.text.toString().trim())
                return@setOnKeyListener true
            }
            false
        }
        b.etInput.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_SEARCH && isGifMode) {
                textChangeListener2?.invoke(b.etInput.text.toString().trim())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // 1. Set up the bottom panel
        val panel = PostBottomInputPanel(requireContext())
        panel.setTabPackedMode(true)
        setupBottomPanel(panel, b)

        // Rows read upload progress from the view model's imageUploadStates, observed with the
        // view lifecycle.
        val adapter = CreatePostImagesAdapter(
            postResourceViewModel.imageUploadStates,
            viewLifecycleOwner,
            4
        )
        // Registers each prefilled clip under a new id and points the preview at it when the
        // preview exists.
        sendInfo.images?.filterIsInstance<AudioInfo>()?.forEach {
            postResourceViewModel.setAudio(randomUuid(), it.uri, it.metadata, it.duration)
            postAudioView?.setSource(
                it.uri
            )
        }
        // Prefilled PostImage entries from functionList are registered with their metadata under
        // new ids and shown by their thumbnail uri; no entries gives an empty list.
        adapter.replaceAll(sendInfo.functionList?.filterIsInstance<PostImage>()?.map {
            val id = randomUuid()
            val uri = Uri.parse(it.safeThumbUrl)
            postResourceViewModel.addImage(
                requireContext(), id, uri, DefaultRequestScope(), it.metadata
            )
            PickedPostImage(id, uri)
        } ?: emptyList())
        // The trailing entry is added only when something was prefilled. Otherwise the list starts
        // empty and hidden, and addImageUri adds the entry with the first image.
        if (adapter.itemCount > 0) {
            adapter.appendAddItemIfNeeded()
        }
        adapter.callback = this
        b.rvImages.adapter = adapter
        b.rvImages.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
        this.imagesAdapter = adapter

        // Images inserted through the input are queued only when images are allowed and
        // isFullWithAddItem reports true.
        b.etInput.onInputImageReceived = { uri ->
            if (canPostImages && imagesAdapter?.isFullWithAddItem() == true) addImageUri(uri)
        }

        // 2. Observe the reply sending state.
        lifecycleScope.launchCoroutine {
            // collectLatest handles only the newest state: SUCCESS closes the sheet, LOADING shows
            // the indicator, and every other state hides it.
            replyViewModel.uiState.collectLatest {
                when (it.state) {
                    LoadState.SUCCESS -> {
                        dismissSafely()
                    }
                    LoadState.LOADING -> {
                        showLoading()
                    }
                    else -> {
                        dismissLoading()
                    }
                }
            }
        }

        // GIF picker row
        setupGifPicker(b)

        // Quick emoji row
        val adapterNav = QuickEmojiAdapter()
        b.etInput.showImeDelayed(viewLifecycleOwner.lifecycleScope, 100L)
        b.navigationView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        b.navigationView.adapter = adapterNav
        adapterNav.callback = (object : OnItemClickListener {
            override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
                val edt = b.etInput
                // selectionStart is -1 when the input has no selection, so it is clamped to 0 and
                // the emoji is then inserted at the start.
                edt.editableText
                    .insert(edt.selectionStart.coerceAtLeast(0), adapterNav.getItem(position) as CharSequence)
            }
        })
        adapterNav.loadDefaultEmojis()

    }

    override fun onItemClick(
        adapter: BaseAdapter<*>,
        view: View,
        position: Int
    ) {
        // Handles clicks from the image list only, and only once imagesAdapter exists.
        if (adapter !is CreatePostImagesAdapter) return
        val currentAdapter = imagesAdapter ?: return
        // The AddPostImage row opens the picker for the remaining slots, and this path also works
        // when images are already queued.
        if (currentAdapter.getItem(position) is AddPostImage) {
            matisseContract.launch(PickImageRequest.create(currentAdapter.getRemainingSlots()))
        } else if (view.id == ProfileR.id.ivDelete) {
            // Asks for confirmation; both actions are routed to onDeleteImageConfirmed, which acts
            // only on OK.
            AppAlertDialog(
                requireContext(),
                getString(WordingR.string.post_create_delete_image_title),
                null,
                clickListener = { v -> onDeleteImageConfirmed(currentAdapter, position, v) }
            )
                .addActionsArray(arrayOf(
                    AppAlertDialog.AlertAction(
                        R.id.common_cancel,
                        getString(WordingR.string.common_cancel),
                        getColorCompat(R.color.gray_03),
                        false
                    ),
                    AppAlertDialog.AlertAction(
                        R.id.common_ok,
                        getString(WordingR.string.common_YES),
                        getColorCompat(R.color.sematic_error),
                        true
                    )
                ))
                .show()
        } else if (view.id == ProfileR.id.ivRetry) {
            // A selected row is refused with the size-limit error instead of being retried.
            if (currentAdapter.isSelected(position)) {
                AppToast.showErrorMessage(getString(WordingR.string.create_post_picked_limit_size_photo))
                return
            }

            // Retries the row's upload by its id; with no context attached, the retry is skipped.
            val item = currentAdapter.getItem(position) as PickedPostImage
            val imageId = item.id
            postResourceViewModel.retryImage(imageId, DefaultRequestScope(), context ?: return)
        }
    }

    /**
     * Initializes the GIF picker UI and hooks it into [this].
     *
     * @param b Shared binding containing host RecyclerView.
     */
    private fun setupGifPicker(b: ViewCommentInputBarBinding) {
        // The GIF row is built in code and inserted at index 0 of topPanels, ahead of the panels
        // already there; clipToPadding false lets items scroll through the side padding.
        val rvGifs = RecyclerView(requireContext()).apply {
            id = ProfileR.id.rvGifs
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            setPadding(10.dpToPx(), 8.dpToPx(), 10.dpToPx(), paddingBottom)
            clipToPadding = false
        }
        b.topPanels.addView(rvGifs, 0,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        val c = GiphyPickerAdapter()
        rvGifs.adapter = c
        c.setClickListener(
            object : OnItemClickListener {
                override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
                    // A tapped GIF is queued by its url like a picked image when isFullWithAddItem
                    // reports true, else the max-count warning shows. Outside GIF mode, the row
                    // hides after a pick.
                    if (imagesAdapter?.isFullWithAddItem() == true) {
                        val item = c.getItem(position) as GiphyMedia
                        addImageUri(Uri.parse(item.url))
                        if (!isGifMode) {
                            rvGifs.visibility = View.GONE
                        }
                    } else
                        AppToast.showWarningMessage(getString(WordingR.string.upload_image_exceeds_max_count))
                }
            },
        )
        b.ivClearGif.setOnClickListener {
            // Going through the setter also resets the IME action and clears the results via
            // clearListener.
            isGifMode = false
        }
        // Bind query changes to the GIF controller.
        textSearchListener = {
            gifController?.search(it)
        }
        textChangeListener2 = {
            gifController?.updateQuery(it)
        }
        this.clearListener = {
            gifController?.clear()
        }
        // Created after the lambdas that forward to it; until then they do nothing because
        // gifController is null. This sheet is passed as its listener.
        gifController =
            GifController(viewLifecycleOwner, GiphySearchRepository(), rvGifs, c, this)
        // Enables the panel's GIF tile; bottomPanel was set by setupBottomPanel earlier in
        // onViewCreated.
        bottomPanel?.setGifAvaliable(true)
    }

}
