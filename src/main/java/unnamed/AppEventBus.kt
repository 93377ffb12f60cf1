/*
 * Another name for EventBus; both refer to the same type.
 */
package unnamed

typealias AppEventBus = EventBus
