/*
 * Turns a flow of AdSource values into message list updates for the chat view model. Messages and
 * reads are derived from each source, then merged with the view model's state flow and the user's
 * pro status into one observer event. Each new event is grouped into a MessageListBuilder. The
 * grouped results are joined with the enabled flag and the source's status, and the pair is handed
 * to MessageListCollector.
 */
package pdb.app.chat

import androidx.lifecycle.asFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.withContext
import unnamed.AdSource
import unnamed.bufferedFlow

class ObserveStateCollector(
    private val state: Flow<AdSource>,
    private val model: ChatViewModel
) {

    suspend fun run(scope: CoroutineScope) {
        // transformLatest cancels work for the previous source when state emits a new one, so only
        // the newest source feeds messages and reads.
        val messagesFlow = state.transformLatest(PrimaryStateCollector())
        val readsFlow = state.transformLatest(SecondaryStateCollector())
        val userFlow = model.stateFlowOf()
        val userInfoFlow = model.repository().userInfo().filterNotNull()
        // combine emits only after all four flows have produced a value. distinctUntilChanged
        // drops events equal to the previous one, so unchanged inputs do not trigger regrouping.
        val eventFlow = combine(
            messagesFlow,
            readsFlow,
            userFlow,
            userInfoFlow.map {
                it.isProUser()
            }
        ) { a, b, c, d ->
            ChatViewModel.MessagesObserverEvent(
                messages = a,
                reads = b,
                localMessages = emptyList(),
                messageListExtra = c,
                next = c.enabled,
                isProUser = d
            )
        }.distinctUntilChanged()

        // Messages are grouped off the main thread; every grouped result stamps the read time
        val groupedFlow = eventFlow.map {
            // The destructuring follows the event's component order. localMessages is always empty
            // here, and next holds messageListExtra.enabled, which becomes translationEnabled.
            val (messages, reads, localMessages, messageListExtra, next, isPro) = it
            withContext(
                context = Dispatchers.Default
            ) {
                MessageListBuilder(
                    messageListExtra = messageListExtra,
                    reads = reads,
                    messages = messages,
                    isPro = isPro,
                    translationEnabled = next
                )
            }
        }.bufferedFlow()
            .onEach {
                model.updateLastReadTime(System.currentTimeMillis())
            }

        combine(
            combine(
                model.enabledLiveData().asFlow(),
                state.flatMapLatest { it.statusFlow() }
            ) { a: Boolean, b: Boolean ->
                Pair(a, b)
            },
            groupedFlow,
            MessageListCombiner()
        ).bufferedFlow()
            .collectLatest(MessageListCollector(model))
    }

}
