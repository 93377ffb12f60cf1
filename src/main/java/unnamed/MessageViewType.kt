package unnamed

/** The plain views chat message holders are built on. */
enum class MessageViewType {
    TEXT,
    TEXT_I18N,
    IMAGE,
    AWARD,
    DATE_TEXT,
}
