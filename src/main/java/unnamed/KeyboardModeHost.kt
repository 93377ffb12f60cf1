package unnamed

/**
 * An activity whose window can switch how it reacts to the soft keyboard: resizing its content
 * ([setKeyboardMode] true) or letting the keyboard cover it.
 */
interface KeyboardModeHost {
    fun setKeyboardMode(resize: Boolean)
}
