/*
 * Builds an IMAPI implementation from the shared ApiProvider's Retrofit instance on each call.
 */
package pdb.app.inbox

import pdb.app.im.api.IMAPI
import unnamed.ApiProvider

object ImApiProvider : Function0<IMAPI> {
    override fun invoke(): IMAPI {
        return ApiProvider.instance.retrofit().create(IMAPI::class.java)
    }
}
