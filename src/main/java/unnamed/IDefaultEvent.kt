package unnamed

/** A page that reacts to the host's default action (for example a tap on its already selected tab). */
interface IDefaultEvent {
    fun onDefaultEvent()
}
