package pdb.app.profilebase.post

import kotlinx.coroutines.flow.FlowCollector
import unnamed.CreateCommentEvent

internal class CreateCommentFilter(
    private val collector: FlowCollector<CreateCommentEvent>,
) : FlowCollector<CreateCommentEvent> {
    /**
     * Events that are not successful are dropped, so the wrapped collector never sees them.
     */
    override suspend fun emit(value: CreateCommentEvent) {
        if (value.info.isSuccess()) {
            collector.emit(value)
        }
    }
}
