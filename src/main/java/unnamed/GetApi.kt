package unnamed

/** Makes the Retrofit service [api] and hands it to [call]. */
suspend fun <A, R> getApi(api: Class<A>, call: suspend (A) -> R): R = call(ApiClient.retrofit().create(api))
