/*
 * Creates an IMAPI service from ServiceFactory's provider on every call.
 */
package pdb.app.chat

import pdb.app.im.api.IMAPI

import pdb.app.network.ServiceFactory

internal object IMApiProvider : () -> IMAPI {
    override fun invoke(): IMAPI {
        return ServiceFactory.provider().create(IMAPI::class.java)
    }
}
