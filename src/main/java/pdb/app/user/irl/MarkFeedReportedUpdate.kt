/*
 * Event mapper that ends refreshing and sets blockSuccess to the reported item's id, applied
 * through the previous event's blockSuccess.
 */
package pdb.app.user.irl

private class MarkFeedReportedUpdate(private val feed: FeedItem) :
        (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {

    override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent {
        return HomeFeedsViewModel.UiEvent(
            refreshing = false,
            blockSuccess = emitUpdate.blockSuccess.withValue(feed.item.id)
        )
    }
}
