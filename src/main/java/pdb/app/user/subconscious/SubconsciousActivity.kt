package pdb.app.user.subconscious

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import pdb.app.common.BaseUserActivity
import unnamed.Analytics3
import unnamed.AppTheme
import unnamed.NotificationPermissionDialog
import unnamed.SubconsciousComposableSingletons
import unnamed.SubconsciousLoadingScreen
import unnamed.SubconsciousMainScreen
import unnamed.SubconsciousPage
import unnamed.SubconsciousPremiumScreen
import unnamed.SubconsciousResultScreen

/**
 * The subconscious screen (route /pdb/subconscious): ask a question or pick a question card, wait for
 * the reading, like or dislike it, and buy question tokens when none are left.
 */
class SubconsciousActivity : BaseUserActivity() {

    companion object {
        fun getViewModel(activity: SubconsciousActivity): SubconsciousViewModel = activity.getViewModel()
    }

    @get:JvmName("viewModelValue")
    private val viewModel by viewModels<SubconsciousViewModel>()

    fun getViewModel(): SubconsciousViewModel = viewModel

    override fun onUserReady(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            viewModel.loadMainScreen(intent.getStringExtra("id").orEmpty())
        }
        setContent {
            AppTheme {
                ScreenContent(this)()
            }
        }
    }

    @Composable
    fun SubconsciousScreen() {
        val state = viewModel.state.observeAsState().value ?: return
        Box(modifier = Modifier.fillMaxSize()) {
            AnimatedContent(targetState = state.page, label = "background", content = SubconsciousComposableSingletons.pageContent)
            when (state.page) {
                SubconsciousPage.Main -> SubconsciousMainScreen(
                    modifier = Modifier.fillMaxSize(),
                    title = state.feed.title,
                    subtitle = state.feed.subtitle,
                    remainTimes = state.feed.tokens,
                    syncState = state.feed.loadStatus,
                    cardState = state.feed.status,
                    storeInput = state.feed.selectedId,
                    questionsCards = state.feed.cards,
                    onRequestFinish = { finish() },
                    enableQuestionAnim = true,
                    onRequestAskQuestion = { viewModel.askQuestion(it) },
                    onRequestShuffleQuestion = { viewModel.loadMoreCards() },
                    onQuestionClick = { viewModel.onQuestionCardClick(it) },
                    onRequestSyncTokens = { viewModel.refreshTokens() },
                    onRequestClearStoreInput = { viewModel.resetFortuneState() },
                )

                SubconsciousPage.Loading -> SubconsciousLoadingScreen(
                    state = state.ask.status,
                    title = state.ask.title,
                    askContent = state.ask.content,
                    showNotifyMe = state.ask.premium,
                    bottomHint = state.ask.hints,
                    onNotifyMeClick = {
                        Analytics3.track("fortuneUnresolvedNotiClick")
                        NotificationPermissionDialog.requestNotify(this@SubconsciousActivity, permissionLauncher = permissionLauncher)
                    },
                    onDismissClick = {
                        Analytics3.track("fortuneUnresolvedDismiss")
                        finish()
                    },
                    onCloseClick = { finish() },
                    onVideoPlaced = {},
                )

                SubconsciousPage.Result -> SubconsciousResultScreen(
                    title = state.answer.motion,
                    askContent = state.answer.hint,
                    justShowSummary = state.answer.expanded,
                    fortuneWord = state.answer.word.orEmpty(),
                    fortuneConclusion = state.answer.conclusion.orEmpty(),
                    personalityAnalysis = state.answer.deep,
                    isVoteUp = state.answer.liked,
                    isVoteDown = state.answer.disliked,
                    onCloseClick = { viewModel.markAnswerRead() },
                    onVoteUpClick = { viewModel.likeAnswer(state.answer.id) },
                    onVoteDownClick = { viewModel.dislikeAnswer(state.answer.id) },
                    onContentToggleClick = { viewModel.toggleAnswerExpanded() },
                )

                SubconsciousPage.Purchased -> SubconsciousPremiumScreen(
                    initState = state.products.status,
                    items = state.products.products,
                    activeItem = state.products.selectedProduct,
                    tokens = state.products.tokens,
                    onRequestPurchase = { viewModel.selectProduct(it) },
                    onRequestDismiss = { viewModel.setPage(SubconsciousPage.Main) },
                    onRequestLoad = { viewModel.loadProductList() },
                )
            }
            // Missing profile parts are asked for over the page.
            AnimatedVisibility(visible = state.missing != null) {
                SubconsciousContent(state, this@SubconsciousActivity)(this)
            }
        }
    }
}
