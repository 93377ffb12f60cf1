package unnamed

/** Told when a toast is shown (ToastConfig.showListener). */
fun interface ShowListener {
    fun onShow()
}
