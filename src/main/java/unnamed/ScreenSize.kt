package unnamed

/** Display height in pixels. */
fun getScreenHeight(): Int = AppContext.application().resources.displayMetrics.heightPixels

/** Display width in pixels. */
fun getScreenWidth(): Int = AppContext.application().resources.displayMetrics.widthPixels
