package unnamed

typealias CoroutineDispatchers = kotlinx.coroutines.Dispatchers
