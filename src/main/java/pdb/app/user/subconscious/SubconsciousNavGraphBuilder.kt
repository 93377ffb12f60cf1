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
import unnamed.cardRowLayout
import unnamed.cardsTitle
import unnamed.questionCardBody
import unnamed.questionsColumn

/**
 * Implements the graph-builder function type, so an instance can be passed wherever a
 * NavGraphBuilder lambda is expected. It registers one destination per ScreenRoute tag.
 */
class SubconsciousNavGraphBuilder(
    private val state: SubconsciousUiState,
    private val activity: SubconsciousActivity,
    private val videoOffsetState: MutableState<Offset>,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(graph: NavGraphBuilder) {
        graph.composable(ScreenRoute.Main.tag) {
            // The view model is fetched from the activity inside each callback rather than held. A
            // count tap records analytics, then calls onFortuneCountClick before startFortune.
            questionCardBody(
                modifier = Modifier.fillMaxSize(),
                title = state.main.title,
                subtitle = state.main.subtitle,
                count = state.main.count,
                loadState = state.main.loadState,
                footerLoadState = state.main.footerLoadState,
                hint = state.main.hint,
                questions = state.main.questions,
                onStart = FortuneStartAction(activity),
                enabled = state.main.enabled,
                onQuestionClick = FortuneCardTapAction(activity),
                onQuestionMoreClick = {
                    Analytics3.track("fortuneQuestionMoreClick")
                    SubconsciousActivity.getViewModel(activity).setQuestionMoreVisible(true)
                },
                onQuestionSelect = { question: QuestionCard -> SubconsciousActivity.getViewModel(activity).selectQuestion(question) },
                onFortuneCountClick = {
                    Analytics3.track("fortuneCountClick")
                    SubconsciousActivity.getViewModel(activity).onFortuneCountClick()
                    SubconsciousActivity.getViewModel(activity).startFortune()
                },
                onFortuneRefresh = { SubconsciousActivity.getViewModel(activity).refreshFortune() },
            )
        }
        // Dismissing the retry prompt and closing both finish the activity rather than navigating
        // back. Only the dismiss path is tracked.
        graph.composable(ScreenRoute.Loading.tag) {
            // The notification request goes through the activity's own permissionLauncher, so its
            // result is delivered there.
            questionsColumn(
                loadState = state.loading.loadState,
                title = state.loading.title,
                subtitle = state.loading.subtitle,
                enabled = state.loading.enabled,
                questions = state.loading.questions,
                onNotifyResult = {
                    Analytics3.track("fortuneUnresolvedNotiClick")
                    NotificationPermissionDialog.requestNotify(activity, permissionLauncher = activity.permissionLauncher)
                },
                onDismissRetry = {
                    Analytics3.track("fortuneUnresolvedDismiss")
                    activity.finish()
                },
                onCloseClick = { activity.finish() },
                onVideoOffset = { offset: Offset -> SubconsciousActivity.setVideoOffset(videoOffsetState, offset) },
            )
        }
        graph.composable(ScreenRoute.Result.tag) {
            // Both actions read state.result.inputValue when tapped, so they pass the value
            // current at click time rather than at composition.
            cardsTitle(
                title = state.result.title,
                subtitle = state.result.subtitle,
                showInput = state.result.showInput,
                firstLabel = state.result.firstLabel,
                secondLabel = state.result.secondLabel,
                resultText = state.result.resultText,
                canRetry = state.result.canRetry,
                showRetry = state.result.showRetry,
                onRetryClick = { SubconsciousActivity.getViewModel(activity).refreshResult() },
                onFirstAction = { SubconsciousActivity.getViewModel(activity).onResultFirstAction(state.result.inputValue) },
                onSecondAction = { SubconsciousActivity.getViewModel(activity).onResultSecondAction(state.result.inputValue) },
                onCanceledRetry = { SubconsciousActivity.getViewModel(activity).retryResult() },
            )
        }
        graph.composable(ScreenRoute.Purchased.tag) {
            // Dismissing always navigates to Main rather than popping the back stack.
            cardRowLayout(
                loadState = state.purchased.loadState,
                purchaseItems = state.purchased.items,
                selectedItem = state.purchased.selectedItem,
                columns = state.purchased.columns,
                onPurchaseClick = { item -> SubconsciousActivity.getViewModel(activity).onPurchaseItemClick(item) },
                onDismiss = { SubconsciousActivity.getViewModel(activity).navigateTo(ScreenRoute.Main) },
                onRetry = { SubconsciousActivity.getViewModel(activity).retryPurchase() },
            )
        }
    }
}
