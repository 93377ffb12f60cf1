package unnamed

/**
 * The control that starts a mention in an input (the "@" action of the input's bottom panel): it
 * tells the listener when mentioning is turned on (true) or off (false).
 */
interface MentionEntrance {
    fun setOnMention(listener: (Boolean) -> Unit)
}
