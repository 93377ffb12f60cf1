/*
 * Shows one screen that both creates a new AI friend (no "id" argument) and edits an existing one
 * (with "id"). onViewCreated builds the avatar, switch and label views in code, seeds the view
 * model with an optional related source from the arguments, then collects uiState to fill the rows
 * and react to load states. Clicks all go through onClick. Avatar picks are cropped, then passed
 * to the view model. The text rows open AIFriendTextEditFragment screens. The screen closes itself
 * through dismiss on reset states, on successful creation, or on a deletion event for its id.
 */
package pdb.app.fundation.ai

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import github.leavesczy.matisse.MatisseContract
import github.leavesczy.matisse.MediaResource
import java.io.File
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.common.PickImages
import pdb.app.base.router.Router
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.FlowLabelsView
import pdb.app.base.wigets.LoadingView
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.Switcher
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.fundation.CropImageFragment
import pdb.app.fundation.LanguagePickerSheet
import pdb.app.fundation.R
import pdb.app.fundation.databinding.FragmentManageAiFriendsBinding
import pdb.app.wording.R as StringR
import unnamed.AIFriendDeletedEvent
import unnamed.DensityUtils
import unnamed.EventBus
import unnamed.GlideHolder
import unnamed.LoadState
import unnamed.ViewBindingProperty
import unnamed.addFragment
import unnamed.clipToCircle
import unnamed.collectAction
import unnamed.consumeIfChangedOrReady
import unnamed.getColorCompat
import unnamed.onChanged
import unnamed.PersonalityTrait
import unnamed.PickImageRequest
import unnamed.launchInLifecycle
import unnamed.removeFragment
import unnamed.setDimmedEnabled
import kotlinx.coroutines.Dispatchers

/**
 * Implementing View.OnClickListener lets a single onClick dispatch every row, the top bar and the
 * buttons by view id.
 */
class ManageAIFriendFragment : BaseUserNoStateFragment<ManageAIFriendViewModel>(
    R.layout.fragment_manage_ai_friends,
    ManageAIFriendViewModel::class.java,
    true,
), View.OnClickListener {

    // Binds to the StateLayout's content view when the root is a StateLayout
    private val binding: FragmentManageAiFriendsBinding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        // The lambda calls requireView, which throws if the binding is first read before the
        // fragment has a view.
        if (root is StateLayout) {
            FragmentManageAiFriendsBinding.bind(root.findContentView())
        } else {
            FragmentManageAiFriendsBinding.bind(fragment.requireView())
        }
    }
    /**
     * A null or empty value means create mode. It decides the title, which of the create and
     * delete buttons shows, and whether the language row is enabled. requireArguments throws when
     * the fragment has no arguments bundle.
     */
    private val argumentId: String? by lazy { requireArguments().getString("id") }
    /**
     * Stays null until the IO coroutine started in onViewCreated sets it, so cropAvatar must
     * tolerate null.
     */
    private var uploadFile: File? = null
    /**
     * Launchers are registered in field initializers because AndroidX requires registration before
     * the fragment is started.
     */
    private val pickImagesLauncher = registerForActivityResult(PickImages()) {
        onImagesPicked(it)
    }
    /**
     * Used by the avatar row; its result goes through onMediaPicked into cropAvatar.
     */
    private val mediaLauncher = registerForActivityResult(MatisseContract()) {
        onMediaPicked(it)
    }
    /**
     * Created in onViewCreated and kept so later uiState updates and crop callbacks can reach
     * these views.
     */
    private var switcher: Switcher? = null
    private var avatarView: PDBImageView? = null


    /**
     * Single exit point: it finishes the host only when that host is ManageAIFriendsActivity,
     * otherwise only this fragment is removed and the host activity stays.
     */
    fun dismiss() {
        if (activity is ManageAIFriendsActivity) {
            activity?.finish()
        } else {
            removeFragment()
        }
    }

    /**
     * Only the first Uri is used; a null or empty list does nothing.
     */
    private fun onImagesPicked(it: List<Uri>?) {
        it?.firstOrNull()?.let { f -> cropAvatar(f) }
    }

    /**
     * Multiple selections are reduced to the first item; an empty result, such as a cancelled
     * pick, is ignored.
     */
    private fun onMediaPicked(it: List<MediaResource>) {
        if(it.isNotEmpty())
            cropAvatar(it.first().uri)
    }

    /**
     * Toggles first and then reports the new state, so going from unchecked to checked sends true.
     */
    private fun onSwitcherClick(switcher: Switcher, view: View) {
        switcher.toggle()
        viewModel.updateStoryTropes(switcher.checked)
    }

    /**
     * The crop output goes into uploadFile, or into the context cache directory while uploadFile
     * is still null. The millisecond suffix gives each crop its own file name.
     */
    private fun cropAvatar(uri: Uri){
        addFragment(
            CropImageFragment.newInstance(
                uri,
                (uploadFile ?: requireContext().cacheDir).let { cacheDir ->
                    Uri.fromFile(File(cacheDir, "ai_friend_avatar_${System.currentTimeMillis()}"))
                },
                1f,
                1,
                { result ->
                    viewModel.onImageCropped(result)
                    // The cropped image is shown at once without waiting for uiState. A null
                    // avatarView simply skips the preview.
                    avatarView?.also { v ->
                        GlideHolder.with(this).load(result.uri).into(v)
                    }
                },
                true,
            )
        )
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The create button only asks the view model to act; progress and closing arrive later
            // through createState.
            R.id.tvCreate -> {
                viewModel.loadAiFriend()
            }

            // Arrives through binding.topBar.clickListener, which is set to this fragment.
            pdb.app.base.R.id.nav_back -> {
                dismiss()
            }

            R.id.avatarAction -> {
                mediaLauncher.launch(PickImageRequest.create())
            }

            // Each editor receives the current value read from uiState.value at click time,
            // together with argumentId, which is null in create mode.
            R.id.nameAction -> {
                addFragment(
                    AIFriendTextEditFragment.newInstance(
                        AIFriendTextEditFragment.Type.Name,
                        argumentId,
                        viewModel.uiState.value.name.data
                    )
                )
            }
            R.id.bioAction -> {
                addFragment(
                    AIFriendTextEditFragment.newInstance(
                        AIFriendTextEditFragment.Type.Bio,
                        argumentId,
                        viewModel.uiState.value.bio.data
                    )
                )
            }
            R.id.professionAction -> {
                addFragment(
                    AIFriendTextEditFragment.newInstance(
                        AIFriendTextEditFragment.Type.Profession,
                        argumentId,
                        viewModel.uiState.value.profession.data
                    )
                )
            }
            R.id.languageAction -> {
                // The row text is updated straight away from the picked item, and the view model
                // is told separately. The row is disabled when argumentId is set.
                LanguagePickerSheet.show(parentFragmentManager, "en") {
                    binding.languageAction.setValueText(it.name)
                    viewModel.onLanguageSelected(it)
                }
            }
            R.id.secretInstructionAction -> {
                // Non-pro users get the subscription sheet instead of the instruction editor.
                if (userContext.isPro()) {
                    addFragment(
                        AIFriendTextEditFragment.newInstance(
                            AIFriendTextEditFragment.Type.Instruction,
                            argumentId,
                            viewModel.uiState.value.secretInstruction.data
                        )
                    )
                } else {
                    BillingSubscriberFragment.show(parentFragmentManager)
                }
            }
            R.id.tvDeleteAIFriend ->{
                // Throws if argumentId is null, although the delete button is only made visible
                // when argumentId is non-empty.
                viewModel.selectAiFriend(argumentId?:throw IllegalArgumentException("Required value was null."))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resolving the upload cache directory runs on Dispatchers.IO so disk work stays off the
        // main thread.
        launchInLifecycle {
            withContext(Dispatchers.IO) {
                uploadFile = Cache.getCacheDir(Cache.Type.UPLOAD, true)
            }
        }
        // The title is replaced only in edit mode.
        if(!argumentId.isNullOrEmpty()){
            binding.topBar.setTitle(getString(StringR.string.ai_friend_manage_title))
        }
        val switchContainer = binding.storyTropesAction
        // The switch is built in code and attached to the story tropes row. Its listener passes
        // itself so onSwitcherClick toggles the same instance.
        switcher = Switcher(requireContext()).apply {
            setOnClickListener {
                onSwitcherClick(this, it)
            }
        }
        switchContainer.addChildView(switcher!!)
        binding.tvCreate.setOnClickListener(this)
        val cornerContext = requireContext()
        binding.tvCreate.clipToCircle()
        val tvCreate = binding.tvCreate
        // Padding is set in pixels converted from dp, for example 24dp horizontal and 12dp
        // vertical.
        tvCreate.textView.setPadding(
            DensityUtils.dp(24),
            DensityUtils.dp(12),
            DensityUtils.dp(24),
            DensityUtils.dp(12)
        )
        // Turning off child clipping here and on avatarAction lets the image's translationZ and
        // elevation draw beyond the container bounds.
        val avatarContainer = FrameLayout(requireContext()).apply {
            clipChildren = false
        }
        binding.avatarAction.apply {
            clipChildren = false
            clipToPadding = false
        }
        // The image fills the container, and the loading view is centred on top of it.
        val avatarImageView = PDBImageView(cornerContext).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.CENTER_CROP
            translationZ = DensityUtils.dpF(6)
            elevation = DensityUtils.dpF(1)
            clipToCircle()
        }
        avatarContainer.addView(
            avatarImageView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )


        val loadingState = LoadingView(cornerContext).apply {
            visibility = View.GONE
            setColor(getColorCompat(pdb.app.base.R.color.divider_color))
        }
        avatarContainer.addView(loadingState, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        })

        avatarImageView.setBackgroundColor(getColorCompat(pdb.app.base.R.color.gray_06))
        // Stored so the crop callback can load the cropped preview into this view.
        avatarView = avatarImageView
        // The avatar container is attached as a 46dp by 46dp child of the avatar row.
        binding.avatarAction.addChildView(
            avatarContainer,
            DensityUtils.dp(46),
            DensityUtils.dp(46)
        )

        val skillsContainer = binding.flairsAction
        // Shows personality labels, first from the arguments and later from state.flairs.
        val fakeFlairView = FlowLabelsView(requireContext()).apply {
            textSize = 12f
            padHorizontal = DensityUtils.dp(6)
            padVertical = DensityUtils.dp(3)
            activeColor = getColorCompat(pdb.app.base.R.color.gray_03)
            bgColor = getColorCompat(pdb.app.base.R.color.bg_03)
            borderSize = 0
            setLineSpacing(DensityUtils.dp(4))
        }
        skillsContainer.addChildView(fakeFlairView)


        // When a related source is passed, the person row and the labels are pre-filled. Only
        // PersonalityTrait entries become labels; other entries are dropped.
        val parcelData = requireArguments().getParcelable<AIRelatedSource>("codee")
        var defaultSearchResult: Router.SearchResult? = null
        if(parcelData != null){
            defaultSearchResult = parcelData.source
            binding.relatePersonAction.setValueText(parcelData.source.name)
            fakeFlairView.updateLabels(parcelData.personalities.filterIsInstance<PersonalityTrait>().map { it.personality })
        }
        // Called on every view creation, with null when no source was passed, so the view model
        // always gets argumentId.
        viewModel.onSearchResult(argumentId, defaultSearchResult)

        binding.secretInstructionAction.setLabel(
            getString(StringR.string.premium)
        )

        binding.topBar.clickListener = this
        binding.avatarAction.setOnClickListener(this)
        binding.nameAction.setOnClickListener(this)
        binding.bioAction.setOnClickListener(this)
        binding.professionAction.setOnClickListener(this)
        binding.relatePersonAction.setOnClickListener(this)
        binding.flairsAction.setOnClickListener(this)
        binding.languageAction.setOnClickListener(this)
        binding.secretInstructionAction.setOnClickListener(this)
        binding.tvDeleteAIFriend.setOnClickListener(this)
        // Create mode shows the create button and hides delete; edit mode does the opposite. The
        // language row loses its arrow and is disabled in edit mode.
        binding.tvCreate.visibility = if (argumentId.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.tvDeleteAIFriend.visibility = if (argumentId.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.languageAction.setArrowVisible(argumentId.isNullOrEmpty())
        binding.languageAction.isEnabled = argumentId.isNullOrEmpty()
        launchInLifecycle {
            // Each uiState emission updates only the fields whose wrappers report a change. Null
            // text values are shown as blank strings.
            viewModel.uiState.collectAction { state, _ ->
                state.name.consumeIfChangedOrReady {
                    binding.nameAction.setValueText(it.orEmpty())
                }
                state.bio.consumeIfChangedOrReady {
                    binding.bioAction.setValueText(it.orEmpty())
                }
                state.secretInstruction.consumeIfChangedOrReady {
                    binding.secretInstructionAction.setValueText(it.orEmpty())
                }
                state.storyTropes.consumeIfChangedOrReady {
                    // A null storyTropes value is shown as unchecked.
                    switcher?.setChecked(it == true)
                }
                state.language.consumeIfChangedOrReady {
                    binding.languageAction.setValueText(it?.name.orEmpty())
                }
                // Any change to flairs replaces every label with the personality names.
                state.flairs.onChanged {
                    fakeFlairView.updateLabels(map { it.personality })
                }
                state.avatar.onChanged {
                    placeholderRequest.load(this.uri)
                        .into(avatarImageView)
                }
                state.persona.onChanged {
                    binding.relatePersonAction.setValueText(this.name)
                }
                state.profession.onChanged {
                    binding.professionAction.setValueText(this)
                }
                // LOADING shows a blocking alert. Any other state hides it, and RESET also closes
                // the screen.
                state.loadState.onChanged {
                    if (this == LoadState.LOADING) {
                        showBlockAlert()
                    } else {
                        resetLoadingDialog()
                        if (this == LoadState.RESET) {
                            dismiss()
                        }
                    }
                }
                // initState drives the whole-page state view, and RESET closes the screen.
                state.initState.onChanged {
                    binding.stateView.setState(this)
                    if (this == LoadState.RESET) {
                        dismiss()
                    }
                }
                // The create button shows its spinner only while LOADING; SUCCESS closes the
                // screen.
                state.createState.onChanged {
                    binding.tvCreate.loading = this == LoadState.LOADING
                    if (this == LoadState.SUCCESS) {
                        dismiss()
                    }
                }
                // Without a profile, the related-person row, the labels row, the story tropes row
                // and their background and title are all hidden together.
                state.aiFriend.onChanged {
                    val profileAnyVisible = if(this.profile != null) View.VISIBLE else View.GONE
                    binding.relatePersonAction.visibility = profileAnyVisible
                    binding.flairsAction.visibility = profileAnyVisible
                    binding.storyTropesAction.visibility = profileAnyVisible
                    binding.viewRelatedToTropesBg.visibility = profileAnyVisible
                    binding.tvStoryTropes.visibility = profileAnyVisible
                }

                // Creating is only possible for a new friend with name, bio, profession and avatar set
                binding.tvCreate.setDimmedEnabled(argumentId.isNullOrEmpty() && !state.name.data.isNullOrEmpty() && !state.bio.data.isNullOrEmpty() && !state.profession.data.isNullOrEmpty() && state.avatar.data != null)
            }
        }
        launchInLifecycle {
            // Closes only for an AIFriendDeletedEvent whose id equals this screen's argumentId;
            // other events are ignored.
            EventBus.watch {
                if(it is AIFriendDeletedEvent && it.id == argumentId){
                    dismiss()
                }
            }
        }


    }
}
