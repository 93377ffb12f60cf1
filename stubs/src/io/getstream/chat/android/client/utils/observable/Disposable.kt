// Stand-in for the Stream Chat SDK's io.getstream.chat.android.client.utils.observable.Disposable
// (the SDK is not served): a handle that ends an event subscription.
package io.getstream.chat.android.client.utils.observable

interface Disposable {
    val isDisposed: Boolean
    fun dispose()
}
