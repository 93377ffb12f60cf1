/*
 * Shows a user's IRL story cards in a horizontal list and lets the signed-in owner add, edit,
 * replace or delete them. onViewCreated makes this fragment the adapter's click and action
 * listener, then collects the view model's screen state: the IRL load result drives the state
 * layout, story results refresh the adapter by diff, and a non-empty content-block value opens a
 * dialog. Taps on a card either route to the story editor or, for the owner, open a bottom sheet
 * of actions. Replacing goes through the media picker, and pendingReplaceId carries the target
 * story id across that round trip so the editor opens with it.
 */
package pdb.app.user

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import github.leavesczy.matisse.MatisseContract
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.common.PickImages
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BottomAction
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.UserContext
import pdb.app.fundation.music.DeezerMusicPicker
import pdb.app.user.databinding.FragmentUserIrlTabBinding
import pdb.app.user.irl.UserProfileCardAdapter
import unnamed.AddCard
import unnamed.AppAlertDialog
import unnamed.ItemActionListener
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.PickImageRequest
import unnamed.StoryCard
import unnamed.ViewBindingProperty
import unnamed.getColorCompat
import unnamed.launchInLifecycle
import unnamed.lazyNone
import unnamed.onChanged
import pdb.app.base.ui.BottomAction.CellItem

/**
 * The view model type is passed with activityModel = true, and every load, upload and delete below
 * goes through that model.
 */
class UserIRLTabFragment : BaseUserFragment<HomeUserProfileViewModel>(
    R.layout.fragment_user_irl_tab,
    HomeUserProfileViewModel::class.java,
    activityModel = true
), OnItemClickListener, ItemActionListener {

    // Binds against the state layout's content view when the root is a StateLayout
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        if (view is StateLayout) {
            // Falls back to the root view when the StateLayout yields no content view, so bind
            // always gets a view.
            FragmentUserIrlTabBinding.bind(view.findContentView() ?: fragment.requireView())
        } else {
            FragmentUserIrlTabBinding.bind(fragment.requireView())
        }
    }
    /**
     * Created once per fragment instance; its items come only from refreshWithDiff with the story
     * list taken from the screen state.
     */
    private val cardAdapter = UserProfileCardAdapter()

    private val userId by lazyNone {
        // Read on first use from the "id" argument that newInstance puts in; the !! throws if the
        // fragment was built without it.
        requireArguments().getString("id")!!
    }

    /**
     * Id of the story that a pending pick should replace; null means the pick creates a new story.
     * Result handlers read it and then clear it, so a later pick does not reuse an old id.
     */
    private var pendingReplaceId: String? = null

    private val imagePickerLauncher = registerForActivityResult(PickImages()) { uri ->
        val replaceId = pendingReplaceId
        pendingReplaceId = null
        // Only the first returned uri is used; a null or empty result still clears
        // pendingReplaceId, since it was reset before this check.
        if (uri?.firstOrNull() != null) {
            openStoryEditor(uri.first(), pendingReplaceId = replaceId)
        }
    }

    /**
     * Handles picks started from the action sheet, the add card and the block dialog. Unlike the
     * handler above, an empty result leaves pendingReplaceId untouched; a non-empty one opens the
     * editor on the first item, e.g. with story id X as the target when X was stored before
     * launch.
     */
    private val mediaPickerLauncher =
        registerForActivityResult(MatisseContract()) { uri ->
            if (uri.isNotEmpty()) {
                val replaceId = pendingReplaceId
                pendingReplaceId = null
                openStoryEditor(uri.first().uri, pendingReplaceId = replaceId)
            }
        }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Horizontal layout so the cards scroll sideways in a single row.
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.recyclerView.adapter = cardAdapter
        cardAdapter.callback = this
        cardAdapter.clickListener = this

        launchInLifecycle {
            // collectLatest cancels the handling of an older state when a newer one arrives, so
            // only the latest state is applied.
            viewModel.screenStateFlow.collectLatest { state ->
                state.irlState.result?.let {
                    stateLayout.setState(it)
                }

                state.stories?.result?.let {
                    cardAdapter.refreshWithDiff(it)
                    // The signed-in user's own story count is IrlFeedViewModel.storyCount, which
                    // counts the stories of the feed it holds.
                }

                // Inside this block the receiver is the content-block value, a string; a non-empty
                // one becomes the replace target handed to the dialog.
                state.irlContentBlock.onChanged {
                    if (isNotEmpty()) {
                        showBlockDialog(this)
                    }
                }
            }
        }

        // Retry reloads the same profile that the initial load below requested.
        stateLayout.onErrorRetryClick = {
            viewModel.loadAndCacheProfile(userId)
        }

        // Runs on every view creation, so the profile is requested again when the view is rebuilt.
        viewModel.loadAndCacheProfile(userId)
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if ("googleplay".equals("canary", ignoreCase = true)) {
            val storyCard = cardAdapter.getItem(position) as StoryCard
            Router.toStoryEditor(uri = null, id = storyCard.id, scene = true, uid = null)
        } else {
            // Elsewhere a card's tap is its child click: a story's actions, or the add card's pick.
            onItemChildClick(adapter, view, position)
        }
    }

    /**
     * Picks the behaviour from the card type at the tapped position. For another user's story it
     * routes to the story editor with the profile's uid. For the signed-in user's own story it
     * either retries a failed upload or opens the action sheet. An add card starts a new pick.
     */
    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter is UserProfileCardAdapter) {
            val storyCard = cardAdapter.getItemAt(position)

            if (storyCard is StoryCard) {
                if (!UserContext.isCurrentUser(userId)) {
                    Router.toStoryEditor(
                        uri = null,
                        id = storyCard.story.id,
                        scene = true,
                        uid = userId
                    )
                } else {
                    // Only a tap on the status label of a card whose local upload failed retries
                    // the upload; any other tap on such a card still opens the sheet.
                    if (view.id == R.id.tvState && storyCard.story.localState == LoadState.ERROR) {
                        viewModel.uploadStoryItem(storyCard)
                        return
                    }

                    // The first cell is a text header with id 0, so it matches none of the ids the
                    // click listener below checks.
                    BottomAction.create(
                        groups = arrayOf(
                            BottomAction.ActionGroup(
                                listOfNotNull<CellItem>(
                                    BottomAction.TextCell(
                                        id = 0,
                                        text = getString(pdb.app.wording.R.string.edit_your_profile),
                                        textColor = this@UserIRLTabFragment.getColorCompat(pdb.app.base.R.color.gray_01)
                                    ),
                                    BottomAction.ButtonCell(
                                        id = pdb.app.base.R.id.common_edit,
                                        text = getString(pdb.app.wording.R.string.common_edit),
                                        textColor = this@UserIRLTabFragment.getColorCompat(pdb.app.base.R.color.gray_01),
                                        showDivider = true
                                    ),
                                    (if (!storyCard.hasMusic) {
                                        // listOfNotNull drops this null, so the music row appears
                                        // only when the story has music.
                                        null
                                    } else {
                                        BottomAction.ButtonCell(
                                            id = R.id.irl_edit_music,
                                            text = getString(pdb.app.wording.R.string.common_edit_music),
                                            textColor = getColorCompat(pdb.app.base.R.color.gray_01),
                                            showDivider = true
                                        )
                                    }),
                                    BottomAction.ButtonCell(
                                        id = pdb.app.base.R.id.common_replace,
                                        text = getString(pdb.app.wording.R.string.common_replace),
                                        textColor = this@UserIRLTabFragment.getColorCompat(pdb.app.base.R.color.gray_01),
                                        showDivider = true
                                    ),
                                    BottomAction.ButtonCell(
                                        id = pdb.app.base.R.id.common_delete,
                                        text = getString(pdb.app.wording.R.string.common_delete),
                                        textColor = this@UserIRLTabFragment.getColorCompat(pdb.app.base.R.color.sematic_error),
                                        showDivider = true
                                    )
                                ).toTypedArray()
                            ),
                            BottomAction.createCancelGroup(
                                requireContext()
                            )
                        ),
                        clickListener = { clickView ->
                            if (clickView.id == pdb.app.base.R.id.common_edit) {
                                // Opens the editor on the existing story by id, with no new media
                                // uri.
                                Router.toStoryEditor(uri = null, id = storyCard.story.id)
                            } else if (clickView.id == pdb.app.base.R.id.common_replace) {
                                // Stored before launching, so the result handler finds the target
                                // id when the picker returns.
                                pendingReplaceId = storyCard.story.id
                                mediaPickerLauncher.launch(PickImageRequest.create())
                            } else if (clickView.id == pdb.app.base.R.id.common_delete) {
                                showDeleteConfirm(storyCard)
                            } else if (clickView.id == R.id.irl_edit_music) {
                                // Only shows the music picker; no result from it is handled in
                                // this fragment.
                                DeezerMusicPicker.show(parentFragmentManager)
                            }
                        }
                    ).show(parentFragmentManager, "BottomAction")
                }
            } else if (storyCard is AddCard) {
                // Clears any earlier target so this pick creates a new story instead of replacing
                // one.
                pendingReplaceId = null
                mediaPickerLauncher.launch(PickImageRequest.create())
            }
        }
    }

    /**
     * A null id opens the editor for a new story; a non-null id names the story that the picked
     * media replaces.
     */
    private fun openStoryEditor(uri: Uri, pendingReplaceId: String?) {
        Router.toStoryEditor(uri = uri, id = pendingReplaceId)
    }

    /**
     * Offers two actions for blocked content: replace the blocked story with newly picked media,
     * or open the community guidelines.
     */
    private fun showBlockDialog(replaceId: String) {
        val dialog = AppAlertDialog(
            requireContext(),
            title = getString(pdb.app.wording.R.string.irl_content_block_title),
            content = getString(pdb.app.wording.R.string.irl_content_block_content),
            clickListener = { v ->
                if (v.id == pdb.app.base.R.id.common_replace) {
                    mediaPickerLauncher.launch(PickImageRequest.create())
                    // Assigned right after launch; the media result handler reads it only when the
                    // picker returns, so it is already set by then.
                    pendingReplaceId = replaceId
                } else if (v.id == pdb.app.base.R.id.common_share) {
                    // Uses the guideline link from the user config when there is one, otherwise a
                    // built-in link.
                    val guideLine = userContext.userConfigState.value.urlConfig?.communityGuideLineLink
                        ?: "https://www.app-site.example/rules_guidelines"
                    Router.tryRoute(guideLine)
                }
            }
        )
        dialog.addActionsArray(
            arrayOf(
                AppAlertDialog.AlertAction(
                    id = pdb.app.base.R.id.common_replace,
                    text = getString(pdb.app.wording.R.string.common_replace),
                    isBold = true
                ),
                AppAlertDialog.AlertAction(
                    id = pdb.app.base.R.id.common_share,
                    text = getString(pdb.app.wording.R.string.irl_read_community_guideline),
                    isBold = true
                )
            ),
            false
        ).show()
    }

    /**
     * A second sheet, so a delete needs two explicit taps: the sheet entry and this confirmation.
     */
    private fun showDeleteConfirm(storyCard: StoryCard) {
        BottomAction.create(
            groups = arrayOf(
                BottomAction.ActionGroup(
                    arrayOf(
                        BottomAction.TextCell(
                            id = 0,
                            text = getString(pdb.app.wording.R.string.profile_story_delete_confirm_title),
                            textColor = getColorCompat(pdb.app.base.R.color.gray_02)
                        ),
                        BottomAction.ButtonCell(
                            id = pdb.app.base.R.id.common_delete,
                            text = getString(pdb.app.wording.R.string.common_delete),
                            textColor = getColorCompat(pdb.app.base.R.color.sematic_error),
                            showDivider = true
                        )
                    )
                ),
                BottomAction.createCancelGroup(
                    requireContext()
                )
            ),
            clickListener = { clickView ->
                if (clickView.id == pdb.app.base.R.id.common_delete) {
                    // Deletion goes through the view model, whose next screen state updates the
                    // list through refreshWithDiff.
                    viewModel.deleteStoryCard(storyCard)
                }
            }
        ).show(parentFragmentManager, "BottomAction")
    }

    companion object {
        /**
         * Puts the user id under the "id" key that the userId property reads.
         */
        fun newInstance(userId: String): UserIRLTabFragment {
            return UserIRLTabFragment().apply {
                arguments = Bundle().apply { putString("id", userId) }
            }
        }
    }
}
