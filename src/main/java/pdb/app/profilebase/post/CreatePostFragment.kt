/*
 * Builds the screen for writing a new post or editing an existing one: title, body text with
 * mentions, a horizontal list of images, one audio clip, an optional AI mention and the board to
 * post to. newInstance packs every input into the arguments bundle, and onViewCreated reads it
 * back, with an empty postId choosing create mode and a non-empty one edit mode. Taps on the image
 * list, top bar and bottom panel go to the view model, which uploads images and audio and runs
 * createPost or editPost. Flows from the view model (canMakePost, boardStateFlow, loadStateFlow)
 * drive hints, which media controls are shown, the board header and the loading state. GIF search
 * state lives in isGifMode and three callbacks that forward to a GiphySearchController.
 */
package pdb.app.profilebase.post

import pdb.app.base.wigets.LoadingTextView
import android.Manifest
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import github.leavesczy.matisse.MatisseContract
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import pdb.app.base.R
import pdb.app.base.common.PickImages
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.router.Mention
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.toast.showWarningMessage
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.post.RecoderView
import pdb.app.common.AbsEditFragment
import pdb.app.common.giphy.GiphyPickerAdapter
import pdb.app.common.giphy.GiphyItem
import pdb.app.fundation.giphy.GiphyPickerSheet
import pdb.app.profilebase.R as ProfileR
import pdb.app.profilebase.board.PostToBoardListFragment
import pdb.app.profilebase.databinding.FragmentCreateNewPostBinding
import pdb.app.repo.audios.Audio
import pdb.app.repo.post.PostData
import pdb.app.repo.post.PostImage
import pdb.app.wording.R.string
import recorder.Recorder
import unnamed.AIFriendItem
import unnamed.Analytics2
import unnamed.AppAlertDialog
import unnamed.AudioPermissionAlert
import unnamed.BoardIds
import unnamed.PeekBarView
import unnamed.DefaultRequestScope
import unnamed.EventBus
import unnamed.GiphySearchController
import unnamed.GiphySearchRepository
import unnamed.PickedPostImage
import unnamed.KeyboardModeHost
import unnamed.LoadState
import unnamed.MentionInputController
import unnamed.UserPickedEvent
import unnamed.UserSelectedEvent
import unnamed.OnItemClickListener
import unnamed.AddPostImage
import unnamed.PostContent
import unnamed.PullDimens
import unnamed.RequestScope
import unnamed.ArouterFacade
import unnamed.UriHandler
import unnamed.ViewBindingProperty
import unnamed.addFragment
import unnamed.bindTo
import unnamed.buildContent
import unnamed.colorOf
import unnamed.commitFragment
import unnamed.dp
import unnamed.dpF
import unnamed.dpToPx
import unnamed.focusAndShowKeyboard
import unnamed.hasPermission
import unnamed.hideKeyboard
import unnamed.isDarkMode
import unnamed.lazyNone
import unnamed.letIfNotEmpty
import unnamed.logErrors
import unnamed.PickImageRequest
import unnamed.playerManager
import unnamed.randomUuid
import unnamed.clipToRoundedOutline
import unnamed.setTextKeepCursor
import unnamed.showImeDelayed
import java.io.File

/**
 * Fragment built on AbsEditFragment with the post layout and CreatePostViewModel. It is its own
 * OnItemClickListener for the image adapter and its own GiphySearchController.Listener, which is
 * why isGifMode and the three callbacks further down are overrides.
 */
@StabilityInferred(parameters = 0)
class CreatePostFragment : AbsEditFragment<CreatePostViewModel>(
    ProfileR.layout.fragment_create_new_post,
    CreatePostViewModel::class.java,
    true
), OnItemClickListener, GiphySearchController.Listener {

    /**
     * Binds to the fragment's root view. When the root is a StateLayout, it binds to that layout's
     * content view instead, and falls back to the root if findContentView returns null.
     */
    private val binding: FragmentCreateNewPostBinding by ViewBindingProperty { fragment: Fragment ->
        val content = fragment.requireView()
        // The content may be wrapped in a StateLayout
        if (content is StateLayout) {
            FragmentCreateNewPostBinding.bind(content.findContentView() ?: fragment.requireView())
        } else {
            FragmentCreateNewPostBinding.bind(fragment.requireView())
        }
    }

    /**
     * Read lazily from the arguments. A non-empty value puts the screen in edit mode: confirm
     * calls editPost, the board header is disabled, the arrow and AI button are left out, and the
     * existing images and audios are preloaded.
     */
    private val postId by lazyNone {
        requireArguments().getString("postId")
    }

    /**
     * Returned by setupAppTopBar in onViewCreated. The loadStateFlow collector flips its loading
     * flag while a create or edit request runs.
     */
    private var loadingTextView: LoadingTextView? = null

    /**
     * Assigned in onViewCreated. Every user of this field returns or skips when it is still null,
     * so callbacks that fire before the view exists do nothing.
     */
    private var imagesAdapter: CreatePostImagesAdapter? = null

    /**
     * Adds each media item the multi-picker returns, in the order returned. An empty result adds
     * nothing.
     */
    private val mediaPickerLauncher = registerForActivityResult(MatisseContract()) {
        if (it.isNotEmpty()) {
            it.forEach { media ->
                addImage(media.uri)
            }
        }
    }

    /**
     * Only the first returned uri is used, and a null result is ignored.
     */
    private val pickImagesLauncher = registerForActivityResult(PickImages()) { uri ->
        uri?.firstOrNull()?.let { addImage(it) }
    }

    /**
     * On grant, the bottom panel is told it may start recording. On denial, the permission alert
     * dialog is shown instead. In both cases AudioPermissionAlert is told the permission has now
     * been requested.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                binding.bottomPanels.onRecordPermissionGranted()
            } else {
                showPermissionDialog()
            }
            AudioPermissionAlert.markAudioPermissionRequested()
        }

    /**
     * Forwards every uri this handler delivers straight into addImage, the same path the pickers
     * use.
     */
    private val uriHandler = UriHandler(this) {
        addImage(it)
    }

    /**
     * Passes the keyboard height on to the bottom panels. The view check is needed because the
     * binding can only be resolved while the view exists.
     */
    override fun onKeyboardChanged(height: Int, isVisible: Boolean) {
        if (view != null) {
            binding.bottomPanels.setKeyboardHeight(height)
        }
    }

    /**
     * The panels get the larger of the nav bar height and the host's current IME height, which
     * counts as 0 when the activity is not a BaseActivity or has no value. For example, a nav bar
     * of 48 with an IME of 300 gives 300, and a nav bar of 48 with no IME gives 48.
     */
    override fun onNavBarChanged(height: Int) {
        super.onNavBarChanged(height)
        if (view != null) {
            binding.bottomPanels.setKeyboardHeight(
                height.coerceAtLeast((activity as? BaseActivity)?.imeHeight?.value ?: 0)
            )
        }
    }

    /**
     * Reapplies status bar styling for the current dark-mode setting each time the fragment
     * becomes visible. It returns early when the fragment is no longer attached to an activity.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        if (isVisible) {
            (activity ?: return).apply {
                PullDimens.applyStatusBar(this, isDarkMode())
            }
        }
    }

    /**
     * On destroy, the view model's resources are released and all audio playback started through
     * the player manager is stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
        playerManager().stopAll()
    }

    /**
     * Asks the host to switch keyboard mode on every resume, so it takes effect again after
     * another screen has changed it.
     */
    override fun onResume() {
        super.onResume()
        (activity as? KeyboardModeHost)?.setKeyboardMode(true)
    }

    /**
     * Wires the whole screen. It reads the arguments, sets up the top bar, board header, editors,
     * image list and media panels, and starts the view model collectors. It ends by running the
     * setup helpers, which need the adapter and binding created here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appTopBar.setClickListener(this)
        val idAndCover = requireArguments().getParcelable<BasicCoverNameInfo>("id_cover_name")
        val scene = requireArguments().getString("scene")
        loadingTextView = setupAppTopBar(
            binding.appTopBar,
            binding.etPostContent,
            getString(string.common_post)
        ) {
            // Predicate handed to setupAppTopBar. It returns true only when the current board has
            // a non-empty id, so no board means false.
            !viewModel.boardStateFlow.value?.id.isNullOrEmpty()
        }
        // A board passed in the arguments is set directly and cannot be changed. The board picker
        // is enabled only when no board was passed.
        if (idAndCover != null) {
            viewModel.setBoard(idAndCover, requireContext())
        }
        viewModel.setBoardPickable(idAndCover == null)
        val hint = requireArguments().getString("hint")
        val images = requireArguments().getParcelableArrayList<PostImage>("images")
        val audios = requireArguments().getParcelableArrayList<Audio>("audios")
        val functions = requireArguments().getParcelableArrayList<Parcelable>("functions")
        binding.etPostContent.hint = hint ?: getString(string.create_new_post_hint)
        // Post permission is loaded only for a board passed in the arguments. With no board, this
        // call is never made.
        idAndCover?.id?.let {
            viewModel.loadPostPermission(it)
        }

        // Paste image
        val imagePasteCallback: (Uri) -> Unit = {
            if (binding.rvImages.isVisible && imagesAdapter?.isFullWithAddItem() == true) {
                addImage(it)
            }
        }
        // Both editors share one paste handler. A pasted image is added only when the image list
        // is visible and isFullWithAddItem() returns true, the same check the GIF and photo
        // actions use before adding.
        binding.etPostContent.onInputImageReceived = imagePasteCallback
        binding.etPostTitle.onInputImageReceived = imagePasteCallback

        // Listen to title input submission
        binding.etPostTitle.setOnKeyListener { _, keyCode, _ ->
            val handled = keyCode == KeyEvent.KEYCODE_ENTER
            binding.etPostTitle.clearFocus()
            binding.etPostContent.requestFocus()
            handled
        }
        // The keyboard's Done action on the title moves focus to the body and consumes the event.
        // Any other action falls through to the default handling.
        binding.etPostTitle.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_DONE) {
                binding.etPostTitle.clearFocus()
                binding.etPostContent.requestFocus()
                true
            } else {
                false
            }
        }

        // bind mention
        val mention = requireArguments().getParcelableArrayList<Mention>("mentions")
            ?.firstOrNull { it.type == "AIFriend" }
        // Only the first mention of type "AIFriend" from the arguments is used. It is preselected
        // in aiMentionView, which becomes visible and opens the follow list when tapped.
        if (mention != null) {
            binding.aiMentionView.isVisible = true
            binding.aiMentionView.setOnClickListener(this)
            binding.aiMentionView.setSearchResult(
                Router.SearchResult(
                    mention.id,
                    mention.name,
                    mention.type
                ),
                mention.coverUrl
            )
        }
        // bind panel
        binding.bottomPanels.updateState(
            showKeyboard = true
        )

        // Each non-null permission result sets the body hint from its placeholder. The image list
        // is shown when images are allowed, or when existing images were passed in even if they
        // are not. The add placeholder is appended if needed, photo and GIF buttons follow the
        // list's visibility, and the audio button follows canPostAudio.
        launch {
            viewModel.canMakePost.filterNotNull().collect {
                binding.etPostContent.hint = it.placeholder
                binding.rvImages.isVisible =
                    it.canPostImage || !images.isNullOrEmpty()

                if (binding.rvImages.isVisible) {
                    imagesAdapter?.appendAddItemIfNeeded()
                }

                // bottom panel
                binding.bottomPanels.updateState(
                    showPhoto = binding.rvImages.isVisible,
                    showAudio = it.canPostAudio,
                    showGif = binding.rvImages.isVisible,
                    keepInitState = true
                )
            }
        }

        // Board header built into the top bar. It starts with the passed board name, or the
        // "select a board" prompt when none was passed.
        val boardState = PeekBarView(
            binding.appTopBar,
            true,
            idAndCover?.username ?: getString(string.post_create_selecte_a_board),
            4
        )
        // Chooses which board to load. With no id, the default board is loaded. With an id but no
        // name, that board is loaded to fill in its name. With both an id and a name, nothing is
        // loaded, because the header already shows them.
        if (idAndCover?.id.isNullOrEmpty()) {
            viewModel.loadBoard(BoardIds.defaultId())
        } else if (idAndCover?.username.isNullOrEmpty()) {
            viewModel.loadBoard(idAndCover?.id ?: BoardIds.defaultId())
        }
        // The dropdown arrow is added only in create mode. In edit mode the header is disabled
        // instead, so the board of an existing post cannot be changed.
        val boardNameArrow = if (postId.isNullOrEmpty()) {
            val view = PDBImageView(requireContext()).apply {
                setImageResource(R.drawable.ic_arrow_24)
                rotation = 90f
            }
            boardState.layout.addView(view, LinearLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.CENTER_VERTICAL
                marginStart = dpToPx(5, requireContext())
            })
            view
        } else {
            boardState.layout.isEnabled = false
            null
        }

        // boards
        boardState.layout.setOnClickListener(this)
        binding.ivClearAudio.setOnClickListener(this)
        // Keeps the board header and confirm button in sync with the selected board. Errors are
        // logged by logErrors rather than ending the fragment's scope.
        launch {
            // The lifecycle is captured once before collecting, so the destroyed check below
            // always reads the fragment's own lifecycle object.
            val lifecycle = lifecycle
            viewModel.boardStateFlow
                .onEach {
                    // Skip updates once the fragment is destroyed
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@onEach
                    // When a board is set, confirm enablement is recomputed from whether the body
                    // is non-blank, and the cover, name and arrow tint switch to gray. When no
                    // board is set, the prompt text, a green cover and a green tint are shown.
                    if (it != null) {
                        updateConfirmEnabled(!binding.etPostContent.text.isNullOrBlank())
                        placeholderRequest.load(it.coverUrl).into(boardState.cover)
                        boardState.name.text = it.username
                        boardState.name.setTextColor(colorOf(R.color.gray_01))
                        boardNameArrow?.imageTintList =
                            ColorStateList.valueOf(colorOf(R.color.gray_01))
                    } else {
                        boardState.name.text = getString(string.post_create_selecte_a_board)
                        boardState.cover.setImageResource(R.color.pbdgreen_04)
                        boardState.name.setTextColor(colorOf(R.color.pbdgreen_04))
                        boardNameArrow?.imageTintList =
                            ColorStateList.valueOf(colorOf(R.color.pbdgreen_04))
                    }
                }
                .logErrors()
                .collect()
        }

        // Gaining focus and clicking the body both run trimPostContent. It only changes anything
        // when the body is empty.
        binding.etPostContent.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                trimPostContent()
            }
        }

        binding.etPostContent.setOnClickListener {
            trimPostContent()
        }

        // The length counter under the body is set up with a limit of 5000.
        setupCounter(binding.tvLengthHint, binding.etPostContent, 5000)

        // listen to title key down
        binding.etPostTitle.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                binding.etPostTitle.clearFocus()
                binding.etPostContent.requestFocus()
                return@setOnKeyListener true
            }
            false
        }


        // images
        val adapter = CreatePostImagesAdapter(
            viewModel.imageUploadStates,
            viewLifecycleOwner,
            4
        ).also { imagesAdapter = it }
        // Prefills title and body from the arguments. The body is built from the raw content plus
        // the passed functions, with URLs auto-linked. A missing content argument becomes an empty
        // string.
        binding.etPostTitle.setTextKeepCursor(requireArguments().getString("title"))
        binding.etPostContent.setTextKeepCursor(
            PostContent.buildContent(
                requireArguments().getString("content") ?: "",
                functions,
                true,
                true,
                autoLinkUrls = true
            )
        )
        // Titles are capped at 80 characters. The title keyboard opens after a 100 ms delay tied
        // to the view lifecycle.
        binding.etPostTitle.filters = arrayOf(InputFilter.LengthFilter(80))
        binding.etPostTitle.showImeDelayed(viewLifecycleOwner.lifecycleScope, 100)
        // The image strip scrolls horizontally, and its adapter reports taps back to onItemClick
        // through the callback set below.
        binding.rvImages.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvImages.adapter = adapter
        adapter.callback = this

        // Enables drag-to-reorder on the image strip. Order matters because confirm sends image
        // ids in adapter order.
        setupImageReorder()

        // In create mode the list starts with only the add placeholder. Its visibility comes from
        // the canPostImages argument, and the canMakePost collector can later turn it on.
        if (postId.isNullOrEmpty()) {
            adapter.appendDatas(listOf(AddPostImage))
            binding.rvImages.isVisible = requireArguments().getBoolean("canPostImages")
            binding.bottomPanels.updateState(
                showPhoto = binding.rvImages.isVisible,
                showGif = binding.rvImages.isVisible,
                keepInitState = true
            )

        } else {
            // audios
            audios?.forEach {
                // Each existing audio is registered with the view model under a fresh random key
                // and bound to the single postAudioView. If several are passed, the last one bound
                // is what the view shows, and the clear button is shown.
                val key = randomUuid()
                viewModel.addAudio(
                    key,
                    Uri.parse(it.url),
                    it.metadata,
                    it.duration
                )
                it.bindTo(binding.postAudioView)
                binding.ivClearAudio.isVisible = true
            }
            // Each existing image gets a fresh key, is registered for upload from its thumbnail
            // URL, and becomes a PickedPostImage. An add placeholder is appended only when the
            // count is below getMaxImages() and images are allowed. For example, with a maximum of
            // 4, three images give three items plus the placeholder, while four give no
            // placeholder.
            val imagesData = images?.map {
                val key = randomUuid()
                val uri = Uri.parse(it.safeThumbUrl)
                viewModel.addExistingImage(
                    requireContext(),
                    key,
                    uri,
                    newRequestScope(),
                    it.metadata
                )
                PickedPostImage(
                    key,
                    uri
                )
            }?.letIfNotEmpty {
                plus(
                    if (size < adapter.getMaxImages() && canPostImages()) {
                        listOf(AddPostImage)
                    } else {
                        emptyList()
                    }
                )
            } ?: run {
                // When images is null, the list becomes just the add placeholder.
                listOf(AddPostImage)
            }
            adapter.replaceAll(imagesData)
            canPostImages()
            // The strip is shown whenever the adapter has any item, and the add placeholder alone
            // counts.
            binding.rvImages.isVisible = adapter.itemCount > 0
            binding.bottomPanels.updateState(
                showPhoto = binding.rvImages.isVisible,
                showAudio = canPostAudio(),
                showGif = binding.rvImages.isVisible,
                keepInitState = true
            )

        }

        // uri
        requireArguments().getParcelable<Uri>("uri")?.let {
            // An image uri passed as an argument is added only after the adapter is attached,
            // because addImage returns early while imagesAdapter is null.
            addImage(it)
        }
        // ui
        launch {
            // While a request is loading, the top bar shows loading. On success, a toast shows the
            // returned post's prompt, moment posts are logged to analytics, and the screen closes.
            // Other end states only clear the loading flag.
            viewModel.loadStateFlow.collectLatest {
                when (val state = it.state) {
                    LoadState.LOADING -> {
                        loadingTextView?.loading = true
                    }

                    else -> {
                        loadingTextView?.loading = false
                        if (state == LoadState.SUCCESS) {
                            val data = it.result as PostData?
                            AppToast.newBuilder()
                                .setStyle(R.drawable.ic_done)
                                .setText(string.common_succes)
                                .setSubtitle(data?.prompt)
                                .show()
                            if (scene == "moment_post") {
                                Analytics2.logEvent("momentPost")
                            }
                            finishOrPop()
                        }
                    }
                }
            }
        }

        // Runs after the adapter and binding are ready, because the recorder, mention and GIF
        // setup reach into both.
        setupEmptyHooks()
        setupAudioRecorder()
        setupMentionList()
        setupGifPicker()
    }

    /**
     * Closes the whole activity when the finishActivityOnClose argument is true. Otherwise it pops
     * the parent back stack. The flag defaults to false when absent.
     */
    private fun finishOrPop() {
        val finishActivityOnClose = requireArguments().getBoolean("finishActivityOnClose")
        if (finishActivityOnClose) {
            this.requireActivity().finish()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Image strip taps are checked in this order: the add placeholder opens the multi-picker,
     * limited to the remaining slots. The delete icon asks for confirmation. The retry icon
     * re-uploads the image, or reports a size error for a selected item.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter is CreatePostImagesAdapter) {
            val currentImagesAdapter = imagesAdapter ?: return
            when {
                currentImagesAdapter.getItem(position) is AddPostImage -> {
                    mediaPickerLauncher.launch(PickImageRequest.create(currentImagesAdapter.getRemainingSlots()))
                }

                view.id == ProfileR.id.ivDelete -> {
                    AppAlertDialog(
                        requireContext(),
                        getString(string.post_create_delete_image_title),
                        null,
                        clickListener = {
                            if (it.id == R.id.common_ok) {
                                // On confirm, the upload is dropped from the view model when the
                                // item is a picked image. The item is then removed, with
                                // canPostImages passed to the adapter's refresh. The strip's
                                // visibility and the photo, audio and GIF buttons are recomputed
                                // from the new item count.
                                val data =
                                    currentImagesAdapter.getItem(position) as? PickedPostImage
                                if (data != null) {
                                    viewModel.removeImage(data.id)
                                }
                                currentImagesAdapter.removeItemAndRefresh(
                                    position,
                                    canPostImages()
                                )
                                binding.rvImages.isVisible =
                                    currentImagesAdapter.itemCount > 0
                                binding.bottomPanels.updateState(
                                    showPhoto = binding.rvImages.isVisible,
                                    showAudio = canPostAudio(),
                                    showGif = binding.rvImages.isVisible,
                                    keepInitState = true
                                )
                            }
                        }
                    ).addActionsArray(
                        arrayOf(
                            AppAlertDialog.AlertAction(
                                R.id.common_cancel,
                                getString(string.common_cancel),
                                colorOf(R.color.gray_03),
                                isBold = false
                            ),
                            AppAlertDialog.AlertAction(
                                R.id.common_ok,
                                getString(string.common_YES),
                                colorOf(R.color.sematic_error),
                                isBold = true
                            )
                        )
                    ).show()
                }

                // A selected item is reported as over the photo size limit instead of being
                // retried. Otherwise the upload is retried under a new DefaultRequestScope, and
                // nothing happens if the context is gone.
                view.id == ProfileR.id.ivRetry -> {
                    if (currentImagesAdapter.isSelected(position)) {
                        AppToast.showErrorMessage(
                            getString(string.create_post_picked_limit_size_photo)
                        )
                    } else {
                        val item =
                            currentImagesAdapter.getItem(position) as PickedPostImage
                        viewModel.retryImage(
                            item.id,
                            DefaultRequestScope(),
                            context ?: return
                        )
                    }
                }
            }
        }
    }

    /**
     * Fresh request scope for each image upload started from this screen.
     */
    private fun newRequestScope(): RequestScope =
        DefaultRequestScope()

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.nav_back -> {
                finishOrPop()
            }

            R.id.appTopBarConfirm -> {
                val currentImagesAdapter = imagesAdapter ?: return
                // Create mode refuses to post while the adapter has a selection, which marks
                // over-size photos. With no board id, the elvis return does nothing. Image ids
                // follow the current adapter order, audio is sent only when the view's resource is
                // a File, and the AI mention id is passed along.
                if (postId.isNullOrEmpty()) {
                    if (currentImagesAdapter.hasSelection()) {
                        AppToast.showErrorMessage(getString(string.create_post_has_exceed_size_photos))
                        return
                    }
                    viewModel.createPost(
                        requireContext(),
                        viewModel.boardStateFlow.value?.id ?: return,
                        binding.etPostTitle.text.toString(),
                        binding.etPostContent.text.toString(),
                        currentImagesAdapter.snapshotItems().filterIsInstance<PickedPostImage>()
                            .map { it.id },
                        requireArguments().getString("scene"),
                        binding.postAudioView.resource as? File,
                        binding.aiMentionView.searchResult?.id
                    )
                } else {
                    // In edit mode postId is non-empty, so the !! cannot throw. Unlike create, the
                    // scene and AI mention are not sent.
                    viewModel.editPost(
                        requireContext(),
                        viewModel.boardStateFlow.value?.id ?: return,
                        postId!!,
                        binding.etPostTitle.text.toString(),
                        binding.etPostContent.text.toString(),
                        currentImagesAdapter.snapshotItems().filterIsInstance<PickedPostImage>()
                            .map { it.id },
                        binding.postAudioView.resource as? File
                    )
                }
            }

            // The board list opens only while no request is loading, and the keyboard is hidden
            // first.
            R.id.layoutPeekTopBar -> {
                if (viewModel.loadStateFlow.value.state != LoadState.LOADING) {
                    binding.etPostTitle.hideKeyboard()
                    val fragment = PostToBoardListFragment()
                    addFragment(fragment)
                }
            }

            ProfileR.id.ivClearAudio -> {
                // Clearing audio releases it from the player, hides the audio view, resets the
                // panel with null, clears the view model's audio with an empty string and hides
                // this button.
                binding.postAudioView.resource?.let {
                    playerManager().removeResource(it)
                }
                binding.postAudioView.isVisible = false
                binding.bottomPanels.setup(null)
                viewModel.setAudio("")
                binding.ivClearAudio.isVisible = false
            }
            // ai
            ProfileR.id.aiMentionView -> {
                openFollowList()
            }
        }
    }

    companion object {
        /**
         * Packs every input under the keys that onViewCreated, finishOrPop and the permission
         * helpers read back. No "canPostAudio" key is written here, so that Bundle lookup returns
         * false and canPostAudio() depends on canMakePost.
         */
        fun newInstance(
            idAndCover: BasicCoverNameInfo?,
            postId: String?,
            title: String?,
            content: String?,
            hint: String?,
            finishActivityOnClose: Boolean,
            images: ArrayList<PostImage>?,
            audios: ArrayList<Audio>?,
            canPostImages: Boolean,
            uri: Uri?,
            scene: String?,
            functions: ArrayList<Parcelable>?,
            mentions: ArrayList<Mention>?
        ): CreatePostFragment {
            return CreatePostFragment().apply {
                this.arguments =
                    Bundle().apply {
                        putParcelable("id_cover_name", idAndCover)
                        putString("postId", postId)
                        putString("content", content)
                        putString("title", title)
                        putString("hint", hint)
                        putBoolean("canPostImages", canPostImages)
                        putParcelableArrayList("images", images)
                        putParcelableArrayList("audios", audios)
                        putParcelableArrayList("functions", functions)
                        putBoolean("finishActivityOnClose", finishActivityOnClose)
                        putParcelable("uri", uri)
                        putString("scene", scene)
                        putParcelableArrayList("mentions", mentions)
                    }
            }
        }
    }

    /**
     * Returns true when the argument flag is set. Otherwise it follows the latest permission
     * result, and a null result counts as false.
     */
    private fun canPostAudio(): Boolean {
        if (requireArguments().getBoolean("canPostAudio")) return true
        return viewModel.canMakePost.value?.canPostAudio == true
    }

    /**
     * Same rule for images: the "canPostImages" argument wins, otherwise canMakePost decides, and
     * null counts as false.
     */
    private fun canPostImages(): Boolean {
        if (requireArguments().getBoolean("canPostImages")) return true
        return viewModel.canMakePost.value?.canPostImage == true
    }

    /**
     * Inserts the new image just before the last item, where the add placeholder sits, and clamps
     * to 0 for an empty list. For example, [A, B, +] with 3 items inserts at 2, giving [A, B, C,
     * +]. The random id keys the upload, so later remove, retry and confirm refer to the same
     * image.
     */
    private fun addImage(uri: Uri) {
        val adapter = imagesAdapter ?: return
        val id = randomUuid()
        adapter.insertDatas((adapter.itemCount - 1).coerceAtLeast(0), listOf(PickedPostImage(id, uri)))
        binding.rvImages.scrollToPosition(adapter.itemCount - 1)
        viewModel.addImage(requireContext(), id, uri, newRequestScope())
    }

    // GIF - related

    private var searchController: GiphySearchController? = null

    /**
     * Acts only on a real change. Entering GIF mode shows the input's foreground at full alpha,
     * focuses the input with the keyboard, switches the IME action to search and runs a search on
     * the current text. Leaving hides the foreground and resets imeOptions to 0. The clear icon
     * and GIF wrapper follow the flag.
     */
    override var isGifMode: Boolean = false
        set(value) {
            val flagChanged = field != value
            field = value

            if (flagChanged) {
                if (value) {
                    binding.etInput.foreground?.alpha = 0xFF
                    binding.etInput.focusAndShowKeyboard()
                    binding.etInput.setImeActionLabel(getString(string.search), EditorInfo.IME_ACTION_SEARCH)
                    binding.etInput.imeOptions = EditorInfo.IME_ACTION_SEARCH

                    searchCallback?.invoke(binding.etInput.text.toString())
                } else {
                    binding.etInput.setImeActionLabel(getString(string.search), EditorInfo.IME_ACTION_NONE)
                    binding.etInput.imeOptions = 0
                    binding.etInput.foreground?.alpha = 0

                }

                binding.ivClearGif.isVisible = value
                binding.gifWrapper.isVisible = value

                // Always trigger the clear callback.
                clearCallback?.invoke()
            }
        }

    /**
     * The three callbacks stay null until setupGifPicker assigns them, so the safe calls in the
     * setter and text hooks do nothing before then.
     */
    override var searchCallback: ((String) -> Unit)? = null

    override var queryCallback: ((String) -> Unit)? = null

    override var clearCallback: (() -> Unit)? = null

    /**
     * After a 20 ms delay, an empty body gets a single space inserted and then deleted, leaving it
     * empty. The view check keeps the binding from being read after the view is gone.
     */
    private fun trimPostContent() {
        view ?: return
        launch {
            delay(20)
            if (binding.etPostContent.text.isNullOrEmpty()) {
                binding.etPostContent.setTextKeepCursor(" ")
                binding.etPostContent.editableText?.delete(0, 1)
            }
        }
    }

    /**
     * Sets up the inline GIF strip, the search input hooks, the GiphySearchController and the
     * mention event listener.
     */
    private fun setupGifPicker() {
        binding.gifWrapper.clipToRoundedOutline(12.dpF)

        binding.rvGifs.run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            val newPadHoz = 10.dp
            val newPadTop = 8.dp
            setPadding(newPadHoz, newPadTop, newPadHoz, binding.rvGifs.paddingBottom)
            clipToPadding = false
        }

        val gifAdapter = GiphyPickerAdapter().apply {
            callback = object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseAdapter<*>,
                    view: View,
                    position: Int
                ) {
                    // A tapped GIF is added like any image when isFullWithAddItem() allows it, and
                    // the strip hides itself outside GIF mode. Otherwise a warning about the
                    // maximum image count is shown.
                    if (imagesAdapter?.isFullWithAddItem() == true) {
                        val uri = Uri.parse(
                            (getItem(position) as GiphyItem).url
                        )
                        addImage(uri)

                        if (!isGifMode) {
                            binding.rvGifs.isVisible = false
                        }
                    } else {
                        AppToast.showWarningMessage(
                            getString(string.upload_image_exceeds_max_count)
                        )
                    }
                }
            }
        }
        binding.rvGifs.adapter = gifAdapter

        // Set up editText hooks
        binding.etInput.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && isGifMode) {
                // Enter submits the trimmed query, but only in GIF mode. Outside GIF mode the key
                // is not consumed.
                queryCallback?.invoke(binding.etInput.text.toString().trim())
                return@setOnKeyListener true
            }
            false
        }

        binding.etInput.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_SEARCH && isGifMode) {
                // The keyboard's search action does the same submit, again only in GIF mode.
                queryCallback?.invoke(binding.etInput.text.toString().trim())
                return@setOnEditorActionListener true
            }
            false
        }

        // Search text is capped at 50 characters. Every edit in GIF mode runs a live search with
        // the trimmed text.
        binding.etInput.filters = arrayOf(InputFilter.LengthFilter(50))
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no - op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no - op
            }

            override fun afterTextChanged(s: Editable?) {
                if (isGifMode) {
                    // Invoke the search callback to trigger the controller
                    searchCallback?.invoke(s.toString().trim())
                }
            }
        })

        // Leaves GIF mode through the setter, which hides the wrapper and fires clearCallback.
        binding.ivClearGif.setOnClickListener {
            isGifMode = false
        }

        // Route search actions to the controller
        searchCallback = { searchController?.onSearchTextChanged(it) }
        // The lambdas read searchController when they are called, so assigning the controller
        // after them is fine. Before it exists, the calls do nothing.
        queryCallback = { searchController?.onSearchSubmit(it) }
        clearCallback = { searchController?.clear() }

        // The controller is given this fragment as its listener, so it sees isGifMode and the
        // callbacks above. Its work is tied to the view lifecycle.
        searchController = GiphySearchController(
            viewLifecycleOwner,
            GiphySearchRepository(),
            binding.rvGifs,
            gifAdapter,
            this
        )

        binding.bottomPanels.setGifAvaliable(true)
        launch {
            // A picked user fills the AI mention only while the mention view or the panel's AI
            // section is visible. The type is "specifiedAIFriendID" for an AIFriendItem and "user"
            // otherwise, and missing ids or names become empty strings.
            EventBus.observe { event ->
                // The follow list picks with UserPickedEvent, its search results with UserSelectedEvent.
                val target = (event as? UserPickedEvent)?.user ?: (event as? UserSelectedEvent)?.user
                if (target != null) {
                    if (binding.aiMentionView.isVisible || binding.bottomPanels.isAiVisible()) {
                        binding.aiMentionView.setSearchResult(
                            Router.SearchResult(
                                target.id.orEmpty(),
                                target.name().orEmpty(),
                                if (target is AIFriendItem) "specifiedAIFriendID" else "user"
                            ),
                            target.coverUrl()
                        )
                        binding.aiMentionView.isVisible = true
                    }
                }
            }
        }
    }

    /**
     * Items are dragged horizontally, and swiping is disabled even though a swipe direction is
     * passed. A move is refused between different view types. Otherwise the adapter swaps the two
     * items by absolute position, which changes the order confirm sends.
     */
    private fun setupImageReorder() {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.START or ItemTouchHelper.END,
            ItemTouchHelper.START
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Only items of the same view type can be swapped
                if (viewHolder.itemViewType != target.itemViewType) return false

                imagesAdapter?.swapItems(viewHolder.absoluteAdapterPosition, target.absoluteAdapterPosition)
                return true
            }

            override fun isItemViewSwipeEnabled() = false
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // no-op
            }
        }).attachToRecyclerView(binding.rvImages)
    }

    private fun setupEmptyHooks() {
    }

    /**
     * Gives the panels a recorder bound to the fragment lifecycle. The AI button is shown only in
     * create mode.
     */
    private fun setupAudioRecorder() {
        // audio
        binding.bottomPanels.setRecorder(Recorder(requireContext(), lifecycle))
        binding.bottomPanels.updateState(
            showAi = postId.isNullOrEmpty()
        )
        binding.bottomPanels.setOnActionClick {
            when (it.id) {
                R.id.ivPhoto -> {
                    // The photo button opens the multi-picker only when isFullWithAddItem()
                    // returns true. It asks for the remaining slot count, or 1 if the adapter is
                    // missing.
                    if (imagesAdapter?.isFullWithAddItem() == true) {
                        mediaPickerLauncher.launch(PickImageRequest.create(imagesAdapter?.getRemainingSlots() ?: 1))
                    }
                }

                R.id.ivAudio -> {
                    binding.bottomPanels.recorderView().recordDuration = (
                        RecoderView.ShortRecordDuration()
                    )
                }

                // A GIF picked from the sheet goes through addImage under the same count check as
                // the inline strip.
                R.id.ivGif -> {
                    GiphyPickerSheet.show(parentFragmentManager) {
                        if (imagesAdapter?.isFullWithAddItem() == true) {
                            addImage(uri = Uri.parse(it.url))
                        } else {
                            AppToast.showWarningMessage(
                                getString(string.upload_image_exceeds_max_count)
                            )
                        }
                    }
                }

                R.id.ivAI -> {
                    openFollowList()
                }
            }
        }

        // Returns true only when recording audio is already allowed. Otherwise
        // AudioPermissionAlert may show its own alert, and when it does not, the system request is
        // launched. Returning false makes the panel wait for permissionLauncher's result to call
        // onRecordPermissionGranted.
        binding.bottomPanels.setRecodeAudioPermissionRequest {
            if (context == null) {
                return@setRecodeAudioPermissionRequest false
            }
            if (requireContext().hasPermission(Manifest.permission.RECORD_AUDIO)) {
                return@setRecodeAudioPermissionRequest true
            }
            if (!AudioPermissionAlert.shouldShowPermissionAlert(
                    requireContext(),
                    permissionLauncher
                )
            ) {
                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
            false
        }

        // A confirmed recording is shown in the audio view with its duration, the keyboard and
        // panel are closed, and the recording is registered under a new key with null metadata and
        // a duration of 0f.
        binding.bottomPanels.setOnRecordConfirm {
            binding.ivClearAudio.isVisible = true
            binding.postAudioView.setSource(it.uri).isVisible = true
            binding.postAudioView.setDuration(it.duration)
            binding.etPostContent.hideKeyboard()
            binding.bottomPanels.collapse()
            viewModel.addAudio(
                randomUuid(),
                it.uri,
                null,
                0f
            )
        }

        // Cancel closes the keyboard and panel and hides the audio view and its clear button. It
        // does not touch the view model's audio.
        binding.bottomPanels.setOnRecordCancel {
            binding.etPostContent.hideKeyboard()
            binding.bottomPanels.collapse()
            binding.postAudioView.isVisible = false
            binding.ivClearAudio.isVisible = false
        }
    }


    /**
     * Links the body editor, the mention list and the bottom panels for mention input. The
     * controller is not stored, and it is handed the view lifecycle owner.
     */
    private fun setupMentionList() {
        MentionInputController(
            viewLifecycleOwner,
            binding.etPostContent,
            binding.mentionList,
            binding.bottomPanels
        )
    }

    /**
     * Opens the follow list for the current user with scene 2 and commits it on the activity. It
     * returns silently when the route yields no fragment. Picks come back through the EventBus
     * listener in setupGifPicker.
     */
    private fun openFollowList() {
        val fragment =
            ArouterFacade.build("/user/followList")
                .withString("uid", userContext.getUserId())
                .withInt("scene", 2)
                .getFragment<Fragment>() ?: return
        activity?.commitFragment(fragment)
    }

    /**
     * Shows the audio permission alert with the same launcher, and does nothing when the fragment
     * has no context.
     */
    private fun showPermissionDialog() {
        val context = context ?: return
        AudioPermissionAlert.showPermissionAlert(context, null, permissionLauncher)
    }

}
