package pdb.app.inbox.adapter

import unnamed.NewChatItem

/** A chat request row of the new-chats strip. */
data class RequestItem(private val id: String) : NewChatItem {
    override fun getId(): String = id
}

/** The fixed hint entry about bubbling. */
data object BubblingHintItem : NewChatItem {
    override fun getId(): String = "bubbling_hint"
}

/** The fixed bubbling entry. */
data object BubblingItem : NewChatItem {
    override fun getId(): String = "bubbling"
}

/** The fixed contacts entry. */
data object ContactsItem : NewChatItem {
    override fun getId(): String = "contacts"
}
