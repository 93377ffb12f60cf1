package pdb.app.fundation.giphy

/** What the picker asks of its view model. */
sealed class GiphyPickerEvent {
    /** [immediate] false marks a typed keyword, which is debounced. */
    data class Search(val keyword: String, val immediate: Boolean) : GiphyPickerEvent()
}
