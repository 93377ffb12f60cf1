package unnamed

/** The story editor's name for the keyboard helper; see [KeyboardUtils]. */
typealias KeyboardHelper = KeyboardUtils
