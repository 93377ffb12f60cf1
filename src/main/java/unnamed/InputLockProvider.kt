package unnamed

/** An input that can be locked while a search (e.g. GIFs) takes it over. */
interface InputLockProvider {
    var inGifSearching: Boolean
    var onGiphyQuery: ((query: String) -> Unit)?
    var onGiphyQuerySubmit: ((query: String) -> Unit)?
    var onModeChanged: (() -> Unit)?

    fun isInputLocked(): Boolean
}
