/*
 * Creates an InboxApi implementation from the shared ApiProvider's Retrofit instance on each call.
 */
package pdb.app.inbox

import unnamed.ApiProvider
import unnamed.InboxApi

object SecondaryApiProvider : Function0<InboxApi> {
    override fun invoke(): InboxApi {
        return ApiProvider.instance.retrofit().create(InboxApi::class.java)
    }
}
