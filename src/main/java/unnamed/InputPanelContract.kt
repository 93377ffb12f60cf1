package unnamed

/** What the chat screen needs from its input panel. */
interface InputPanelContract {
    interface Panel {
        var inGifSearching: Boolean
        var onGiphyQuery: ((String) -> Unit)?
        var onGiphyQuerySubmit: ((String) -> Unit)?
        var onModeChanged: (() -> Unit)?

        fun isDismissible(): Boolean
    }
}
