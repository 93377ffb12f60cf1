/*
 * Supplies a PdbPageApi, created from the shared Retrofit instance on every call.
 */
package pdb.app.user

import unnamed.PdbPageApi
import unnamed.ServiceFactory

internal object PdbPageApiProvider : () -> PdbPageApi{
    override fun invoke(): PdbPageApi {
        return ServiceFactory.instance.retrofit.create(PdbPageApi::class.java)
    }
}
