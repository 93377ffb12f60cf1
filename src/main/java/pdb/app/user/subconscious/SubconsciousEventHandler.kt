/*
 * Routes bus events to the view model: a loaded fortune is shown, a ready fortune id is loaded,
 * and submitted question text is asked. A redeemed purchase is acted on only while the Purchased
 * page is showing. Other events are ignored.
 */
package pdb.app.user.subconscious

import unnamed.Analytics2
import unnamed.BusEvent
import unnamed.FortuneLoadedEvent
import unnamed.FortuneReadyEvent
import unnamed.Page
import unnamed.PurchaseRedeemedEvent
import unnamed.QuestionSubmittedEvent

class SubconsciousEventHandler(private val viewModel: SubconsciousViewModel) : (BusEvent) -> Unit {
    override fun invoke(event: BusEvent) {
        when (event) {
            is FortuneLoadedEvent -> viewModel.showFortune(event.fortune)
            is FortuneReadyEvent -> viewModel.loadFortune(event.fortuneId)
            is QuestionSubmittedEvent -> viewModel.askQuestion(event.questionText)
            is PurchaseRedeemedEvent -> {
                if (viewModel.state.value?.page == Page.Purchased) {
                    // The redeemed id must match one of the loaded question token products. A null
                    // state or list gives false, so nothing happens.
                    val purchased = viewModel.state.value?.products?.questionTokens?.results?.any { it.id == event.productId } ?: false
                    if (purchased) {
                        Analytics2.track("fortuneProductPurchased")
                        viewModel.refreshTokens()
                        viewModel.setPage(Page.Main)
                    }
                }
            }
            else -> {}
        }
    }
}
