package unnamed

/** Who the chat client connects as, and with which token. */
interface ChatCredentials {
    fun id(): String

    fun username(): String

    fun cover(): String?

    fun token(): String
}
