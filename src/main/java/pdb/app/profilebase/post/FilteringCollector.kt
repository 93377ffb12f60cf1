/*
 * Collector decorator that casts every value to CreateCommentEvent and forwards it only when its
 * info is not filtered. Any value that is not a CreateCommentEvent fails the cast.
 */
package pdb.app.profilebase.post

import kotlinx.coroutines.flow.FlowCollector
import unnamed.CreateCommentEvent

/**
 * 过滤集合器：仅当事件信息的 isFiltered() 为 false 时才向下游发送
 */
class FilteringCollector(private val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val comment = (value as CreateCommentEvent).info
        
        if (!comment.isFiltered()) {
            collector.emit(value)
        }
    }
}
