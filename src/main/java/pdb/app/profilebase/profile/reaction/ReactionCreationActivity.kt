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
import pdb.app.common.BaseUserActivity
import pdb.app.common.R.id
import pdb.app.network.bean.ProfileReactionIcon
import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.wording.R.string
import unnamed.Analytics2
import unnamed.ReactionCreationScreen
import pdb.app.base.router.Router
import unnamed.ArouterFacade
import unnamed.getColorCompat
import unnamed.setActivityNavBarColor

class ReactionCreationActivity : BaseUserActivity() {
    override fun onLoginCreate(bundle: Bundle?) {
        setContent {
            // observeAsState starts at null, so the screen draws nothing until the view model
            // emits its first state. Submitting closes the activity only through the success
            // callback, while back closes it directly.
            viewModel.state.observeAsState().value?.let { state ->
                ReactionCreationScreen(
                    Modifier
                        .fillMaxSize()
                        .background(color = colorResource(color.content_bg)),
                    contents = state.tags,
                    selectedContent = state.content,
                    icons = state.icons,
                    selectedIcons = state.selectedIcons,
                    allIcons = state.allIcons,
                    profile = state.profile,
                    allowSubmit = state.allowSubmit,
                    onBack = {
                        Analytics2.logEvent("profileReactionBackClick")
                        finish()
                    },
                    onSingleReactionClick = { viewModel.toggleReaction(it) },
                    onSubmit = { viewModel.submitReaction(it, onSuccess = { finish() }) },
                    onClickTag = { reactionId ->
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
                                    .let { arrayOf(textCell, it) }
                            }
                            .let { BottomAction.ActionGroup(*it) }
                            .let { group ->
                                arrayOf(group, BottomAction.createCloseGroup(this))
                            }
                            .let<Array<BottomAction.ActionGroup>, BottomAction> {
                                // Only the tvConfirm button deletes. Clicks on the hint text or
                                // the close group match no branch and do nothing.
                                BottomAction.create(groups = it) { v ->
                                    when (v.id) {
                                        // reactionId is the tag that was clicked when this sheet
                                        // was built, so each sheet deletes only that one reaction.
                                        id.tvConfirm -> viewModel.deleteReaction(reactionId)
                                    }
                                }
                            }
                        BottomAction.showIn(action, fragmentManager = supportFragmentManager)
                    },
                    onAddTag = {
                        ArouterFacade.build("/user/feeling/status").getFragment<BottomSheetDialogFragment>()
                            ?.show(supportFragmentManager, "FeelingStatus")
                    },
                    onRequestEmojis = { viewModel.refreshReactions(it) },
                    onQueryChanged = { viewModel.setContent(content = it) },
                )
            }
        }
    }

    /**
     * The view model is created lazily in the activity's ViewModel store, so its state survives
     * configuration changes.
     */
    private val viewModel: ProfileReactionCreationViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The navigation bar colour is set before super.onCreate and matches the content_bg
        // background the screen uses.
        setActivityNavBarColor(getColorCompat(color.content_bg))
        super.onCreate(savedInstanceState)
        // The id extra is required. When it is missing, the activity finishes and returns here
        // before the other extras are read, so loadReactions is never called. The tag list, token
        // and scene may each be null.
        viewModel.loadReactions(
            id = intent.getStringExtra("id") ?: return finish(),
            tags = intent.getParcelableArrayListExtra<ProfileReactionIcon>("tag"),
            userId = intent.getStringExtra("token"),
            scene = intent.getParcelableExtra<BasicProfile>("scene")
        )
    }
}
