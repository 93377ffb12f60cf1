package unnamed

/**
 * An event carried by [EventBus]. [createTime] (ms) lets watchers log how long handling took;
 * events that don't override it report 0 and are never logged as slow.
 */
interface BusEvent {
    fun createTime(): Long = 0L
}
