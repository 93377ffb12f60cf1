package pdb.app.profilebase.post

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.CreateCommentEvent

internal class CreateCommentFlow(
    private val source: Flow<CreateCommentEvent>,
) : Flow<CreateCommentEvent> {
    /**
     * Each collect wraps the given collector, so it receives only the events of replies sent from a reply thread.
     */
    override suspend fun collect(collector: FlowCollector<CreateCommentEvent>) {
        source.collect(CreateCommentFilter(collector))
    }
}
