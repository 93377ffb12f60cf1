/*
 * Supplier that asks the service factory for a BoardApi on every invocation.
 */
package unnamed

object FeedAuxApiFactory : () -> BoardApi by { ApiProvider.instance.getServiceFactory().create(BoardApi::class.java) }
