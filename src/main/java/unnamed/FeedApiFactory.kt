/*
 * Supplier that asks the service factory for a FeedApi on every invocation.
 */
package unnamed

object FeedApiFactory : () -> FeedApi by { ApiProvider.instance.getServiceFactory().create(FeedApi::class.java) }
