/*
 * Registers four composable destinations, keyed by ScreenRoute tags, and each renders one screen
 * from one slice of the shared SubconsciousUiState: feed, ask, answer or products. Screens read
 * their values straight from state, while user actions go back through the view model fetched from
 * the activity, so data flows into screens and events flow out through the view model. The loading
 * screen also writes where its video sits into the shared offset state, and it can end the
 * activity. Where a callback tracks an analytics event, the event is sent before the view-model or
 * activity call.
 */
package pdb.app.user.subconscious

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import pdb.app.repo.subconscious.QuestionCard
import unnamed.Analytics3
import unnamed.NotificationPermissionDialog
import unnamed.ScreenRoute
import unnamed.SubconsciousUiState
import unnamed.SubconsciousPremiumScreen
import unnamed.SubconsciousResultScreen
import unnamed.SubconsciousLoadingScreen
import unnamed.SubconsciousMainScreen

/**
 * Because it implements (NavGraphBuilder) -> Unit, an instance can be passed wherever a
 * NavGraphBuilder.() -> Unit builder block is expected. State fields are read both during
 * composition and, later, inside the callbacks.
 */
class SubconsciousNavGraphBuilder(
    private val state: SubconsciousUiState,
    private val activity: SubconsciousActivity,
    private val videoOffsetState: MutableState<Offset>,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(graph: NavGraphBuilder) {
        // Main destination. Finishing and asking use action objects built around the activity.
        // Clearing the store input resets the fortune state in the view model.
        graph.composable(ScreenRoute.Main.tag) {
            // The view model is fetched from the activity inside each callback rather than held. A
            // count tap records analytics, then reloads the token count.
            SubconsciousMainScreen(
                modifier = Modifier.fillMaxSize(),
                title = state.feed.title,
                subtitle = state.feed.subtitle,
                remainTimes = state.feed.tokens,
                syncState = state.feed.loadStatus,
                cardState = state.feed.status,
                storeInput = state.feed.selectedId,
                questionsCards = state.feed.cards,
                onRequestFinish = FortuneStartAction(activity),
                enableQuestionAnim = true,
                onRequestAskQuestion = FortuneCardTapAction(activity),
                onRequestShuffleQuestion = {
                    Analytics3.track("fortuneQuestionMoreClick")
                    SubconsciousActivity.getViewModel(activity).loadMoreCards()
                },
                onQuestionClick = { question: QuestionCard -> SubconsciousActivity.getViewModel(activity).onQuestionCardClick(question) },
                onRequestSyncTokens = {
                    Analytics3.track("fortuneCountClick")
                    SubconsciousActivity.getViewModel(activity).refreshTokens()
                },
                onRequestClearStoreInput = { SubconsciousActivity.getViewModel(activity).resetFortuneState() },
            )
        }
        // Loading destination. "Notify me" starts the notification permission request with the
        // activity's own permission launcher. Dismiss and close both end the activity, and only
        // dismiss is tracked.
        graph.composable(ScreenRoute.Loading.tag) {
            // Each offset the screen reports for its video goes into the shared MutableState
            // through SubconsciousActivity.setVideoOffset, so readers of videoOffsetState see the
            // latest placement.
            SubconsciousLoadingScreen(
                state = state.ask.status,
                title = state.ask.title,
                askContent = state.ask.content,
                showNotifyMe = state.ask.premium,
                bottomHint = state.ask.hints,
                onNotifyMeClick = {
                    Analytics3.track("fortuneUnresolvedNotiClick")
                    NotificationPermissionDialog.requestNotify(activity, permissionLauncher = activity.permissionLauncher)
                },
                onDismissClick = {
                    Analytics3.track("fortuneUnresolvedDismiss")
                    activity.finish()
                },
                onCloseClick = { activity.finish() },
                onVideoPlaced = { offset: Offset -> SubconsciousActivity.setVideoOffset(videoOffsetState, offset) },
            )
        }
        // Result destination. The answer's word and conclusion may be null and are passed as empty
        // strings. Closing marks the answer as read through the view model instead of ending the
        // activity here.
        graph.composable(ScreenRoute.Result.tag) {
            // Both votes read state.answer.id when tapped, so they pass the value current at click
            // time rather than at composition.
            SubconsciousResultScreen(
                title = state.answer.motion,
                askContent = state.answer.hint,
                justShowSummary = state.answer.expanded,
                fortuneWord = state.answer.word.orEmpty(),
                fortuneConclusion = state.answer.conclusion.orEmpty(),
                personalityAnalysis = state.answer.deep,
                isVoteUp = state.answer.liked,
                isVoteDown = state.answer.disliked,
                onCloseClick = { SubconsciousActivity.getViewModel(activity).markAnswerRead() },
                onVoteUpClick = { SubconsciousActivity.getViewModel(activity).likeAnswer(state.answer.id) },
                onVoteDownClick = { SubconsciousActivity.getViewModel(activity).dislikeAnswer(state.answer.id) },
                onContentToggleClick = { SubconsciousActivity.getViewModel(activity).toggleAnswerExpanded() },
            )
        }
        // Purchase destination. A chosen item goes to the view model's selectProduct. Dismissing
        // sets the page back to Main through the view model and does not touch the back stack
        // directly.
        graph.composable(ScreenRoute.Purchased.tag) {
            // This builder never loads products itself. The screen triggers the product list load
            // through onRequestLoad.
            SubconsciousPremiumScreen(
                initState = state.products.status,
                items = state.products.products,
                activeItem = state.products.selectedProduct,
                tokens = state.products.tokens,
                onRequestPurchase = { item -> SubconsciousActivity.getViewModel(activity).selectProduct(item) },
                onRequestDismiss = { SubconsciousActivity.getViewModel(activity).setPage(ScreenRoute.Main) },
                onRequestLoad = { SubconsciousActivity.getViewModel(activity).loadProductList() },
            )
        }
    }
}
