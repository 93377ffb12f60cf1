package unnamed

/** The app's Retrofit and OkHttp client, as some callers name it. */
typealias ApiClient = pdb.app.network.ServiceFactory
