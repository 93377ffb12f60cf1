package pdb.app.profilebase.post

import kotlinx.coroutines.flow.FlowCollector
import unnamed.CreateCommentEvent

internal class CreateCommentFilter(
    private val collector: FlowCollector<CreateCommentEvent>,
) : FlowCollector<CreateCommentEvent> {
    /**
     * Only replies sent from a reply thread (SendInfo.isReplyPage) pass; the post page takes the others.
     */
    override suspend fun emit(value: CreateCommentEvent) {
        if (value.info.isReplyPage) {
            collector.emit(value)
        }
    }
}
