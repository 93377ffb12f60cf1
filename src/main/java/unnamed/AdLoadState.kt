package unnamed

typealias AdLoadState<T> = kotlinx.coroutines.flow.StateFlow<T>
