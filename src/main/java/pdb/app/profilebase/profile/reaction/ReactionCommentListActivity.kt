/*
 * Shows a full-screen, gradient-backed list of profile reactions with their comments, driven by
 * ProfileReactionCommentListViewModel. onCreate reads the "id" and optional "tag" profile extras
 * and starts the view model with them, finishing the activity when no id is given. onUserReady
 * then renders ReactionCommentList from the view model's observed state and sends comment, paging,
 * page selection, report, block and delete actions back to the view model. A static list handed in
 * before launch passes to the view model at start and is dropped in onDestroy.
 */
package pdb.app.profilebase.profile.reaction

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import pdb.app.base.R
import pdb.app.common.BaseUserActivity
import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.common.report.ReportRulesPickerSheet
import unnamed.AppUtils
import unnamed.ColorUtils2
import unnamed.GroupType
import unnamed.ReactionCommentList
import unnamed.getColorCompat

class ReactionCommentListActivity : BaseUserActivity() {
    companion object {
        // Set by the caller before launching; cleared again in onDestroy.
        private var sharedList: List<Any>? = null
        /**
         * Only read once, in onCreate, so a list set after the activity has started is not picked
         * up by it.
         */
        fun setSharedList(list: List<Any>?) {
            sharedList = list
        }
    }

    private val viewModel by viewModels<ProfileReactionCommentListViewModel>()
    override fun onUserReady(savedInstanceState: Bundle?) {
        setContent {
            // remember keeps the two gradient colors across recompositions; the "startColor" and
            // "endColor" extras replace the built-in defaults.
            val colors = remember {
                listOf(
                    ColorUtils2.toComposeColor(intent.getIntExtra("startColor", android.graphics.Color.parseColor("#ADA784"))),
                    ColorUtils2.toComposeColor(intent.getIntExtra("endColor", android.graphics.Color.parseColor("#66624E")))
                )
            }
            val state = viewModel.uiState.observeAsState()
            // Nothing is drawn until the view model has published a first state.
            state.value?.let {
                // The menu's report opens the report sheet for the reaction on screen; without one
                // the tap does nothing.
                ReactionCommentList(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Brush.linearGradient(colors)),
                    reactionCommentList = it.reactionCommentList,
                    startIndex = it.startIndex,
                    loadState = it.loadState,
                    profile = it.profile,
                    basicProfile = it.basicProfile,
                    showInputBar = it.showInputBar,
                    onRequestFinish = { finish() },
                    onRequestComment = { text -> viewModel.comment(text) },
                    onRequestLoad = { viewModel.loadMore() },
                    onPagerSelected = { reaction -> viewModel.select(reaction) },
                    onRequestReport = {
                        viewModel.currentReaction()?.let { reaction ->
                            ReportRulesPickerSheet.show(
                                supportFragmentManager,
                                GroupType.PROFILE_REACTION,
                                reaction.id
                            )
                        }
                    },
                    onRequestBlock = { viewModel.hideCurrentAuthor() },
                    onRequestDeleteCurrent = { viewModel.deleteCurrent() },
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content background color is given alpha 0.01, so the navigation bar is almost fully
        // transparent.
        AppUtils.setActivityNavBarColor(
            this,
            ColorUtils2.withAlpha(getColorCompat(R.color.content_bg), 0.01f)
        )
        super.onCreate(savedInstanceState)
        val model = viewModel
        // A missing "id" extra ends the activity without starting the view model.
        intent.getStringExtra("id")?.let { id ->
            val basicProfile: BasicProfile? = intent.getParcelableExtra("tag")
            // toList makes a new list, so clearing sharedList later leaves the view model's list
            // as it was.
            model.start(id, basicProfile, sharedList?.toList())
        } ?: finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The companion field outlives this activity, so it is set back to null here.
        sharedList = null
    }
}
