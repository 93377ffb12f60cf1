/*
 * Hosts a Compose screen for picking a reaction icon, writing a comment and reviewing past
 * reactions on one profile, with all state held in ProfileReactionCreationViewModel. onCreate
 * reads the profile id and optional preset data from the intent and starts loading. Later,
 * onUserReady renders from the view model's LiveData state. Screen callbacks go back to the view
 * model, except delete, which first asks for confirmation in a bottom sheet, and the me-time
 * request, which opens a routed fragment.
 */
package pdb.app.profilebase.profile.reaction

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pdb.app.base.R.color
import pdb.app.base.ui.BottomAction
import pdb.app.base.ui.BottomAction.Companion.showIn
import pdb.app.common.BaseUserActivity
import pdb.app.common.R.id
import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.repo.profile.reaction.ProfileReactionSummary
import pdb.app.wording.R.string
import unnamed.Analytics2
import unnamed.ReactionCreationScreen
import pdb.app.base.router.Router
import unnamed.ArouterFacade
import unnamed.getColorCompat
import unnamed.setActivityNavBarColor

/**
 * Base class is BaseUserActivity, so the screen is built in onUserReady rather than in onCreate.
 */
class ReactionCreationActivity : BaseUserActivity() {
    override fun onUserReady(savedInstanceState: Bundle?) {
        setContent {
            // observeAsState starts at null, so nothing is drawn until the view model publishes
            // its first state.
            viewModel.state.observeAsState().value?.let { state ->
                ReactionCreationScreen(
                    Modifier
                        .fillMaxSize()
                        .background(color = colorResource(color.content_bg)),
                    reactionIcons = state.summaries,
                    activeKey = state.selectedKey,
                    commentHistories = state.userReactions,
                    commentLoadState = state.loadState,
                    confirmState = state.submitState,
                    basicProfile = state.profile,
                    showTurnOffMeTime = state.statusChanged,
                    onRequestFinish = {
                        Analytics2.logEvent("profileReactionBackClick")
                        finish()
                    },
                    onPickReaction = { viewModel.toggleReaction(it) },
                    onRequestConfirm = { viewModel.submitReaction(it.text, onSuccess = { finish() }) },
                    onRequestDelete = { reaction ->
                        val reactionId = reaction.id
                        val action = string.profile_reaction_delete_alert_hint.let(::getString)
                            .let { BottomAction.TextCell(0, it) }
                            .let { textCell ->
                                string.common_delete
                                    .let(::getString)
                                    .let { text ->
                                        BottomAction.ButtonCell(
                                            id = id.tvConfirm,
                                            text = text,
                                            textColor = getColorCompat(color.sematic_error)
                                        )
                                    }
                                    .let { arrayOf<BottomAction.CellItem>(textCell, it) }
                            }
                            .let { BottomAction.ActionGroup(it) }
                            .let { group ->
                                arrayOf(group, BottomAction.createCancelGroup(this))
                            }
                            .let<Array<BottomAction.ActionGroup>, BottomAction> {
                                // The sheet has two groups: the warning text with a red delete
                                // button, and the standard cancel group.
                                BottomAction.create(groups = it) { v ->
                                    when (v.id) {
                                        // Only the confirm button deletes; other ids fall through
                                        // the when and do nothing. reactionId was captured when
                                        // the sheet opened, so the reaction that was tapped is the
                                        // one deleted.
                                        id.tvConfirm -> viewModel.deleteReaction(reactionId)
                                    }
                                }
                            }
                        action.showIn(supportFragmentManager)
                    },
                    onRequestShowTurnOfMeTime = {
                        ArouterFacade.build("/user/feeling/status").getFragment<BottomSheetDialogFragment>()
                            ?.show(supportFragmentManager, "FeelingStatus")
                    },
                    onRequestLoadMore = { viewModel.refreshReactions(it) },
                    onInputChanged = { viewModel.setContent(content = it) },
                )
            }
        }
    }

    /**
     * Resolved lazily on first use, so referencing it in onCreate and in the content lambda gives
     * the same activity-scoped instance.
     */
    private val viewModel: ProfileReactionCreationViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the navigation bar color is set before the base class
        // starts its own setup.
        setActivityNavBarColor(getColorCompat(color.content_bg))
        super.onCreate(savedInstanceState)
        // If the "id" extra is missing, `return finish()` closes the activity and skips loading.
        // The other three extras may be null and are passed on unchanged.
        viewModel.loadReactions(
            profileId = intent.getStringExtra("id") ?: return finish(),
            summaries = intent.getParcelableArrayListExtra<ProfileReactionSummary>("tag"),
            selectedKey = intent.getStringExtra("token"),
            profile = intent.getParcelableExtra<BasicProfile>("scene")
        )
    }
}
