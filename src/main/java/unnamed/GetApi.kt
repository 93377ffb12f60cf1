package unnamed

import pdb.app.network.ServiceFactory

/** Makes the Retrofit service [api] and hands it to [call]. */
suspend fun <A, R> getApi(api: Class<A>, call: suspend (A) -> R): R = call(ServiceFactory.retrofit().create(api))
