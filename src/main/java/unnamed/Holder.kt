package unnamed

/** A value with the handlers run when it starts and stops, and the one run by default. */
interface Holder {
    val value: Any?
    val onStart: ((Any?, Any?, Any?) -> Unit)?
    val onStop: ((Any?, Any?, Any?) -> Unit)?
    val defaultHandler: (Any?, Any?, Any?) -> Unit

    /** The default handler: it does nothing. */
    fun createDefaultHandler(): (Any?, Any?, Any?) -> Unit = { _, _, _ -> }
}
