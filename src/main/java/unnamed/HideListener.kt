package unnamed

/** Told when a toast is hidden (ToastConfig.hideListener). */
fun interface HideListener {
    fun onHide()
}
