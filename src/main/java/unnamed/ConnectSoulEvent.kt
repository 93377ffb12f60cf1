package unnamed

/** A soul bubble of the Connect tab changed state. */
data class ConnectSoulEvent(val status: Status) : BusEvent {
    enum class Status {
        Received,
    }
}
