/*
 * Inbox rows are read through these members: the content, title and user lines, read state,
 * source, icon, target objects and their types, time, and the users involved.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import pdb.app.repo.inbox.InboxSource
import pdb.app.repo.user.UserItem

/**
 * One notification in the inbox list.
 */
interface InboxItem {
    fun content(): String?
    fun getId(): String
    fun isRead(): Boolean
    fun source(): InboxSource
    fun icon(): Any?
    fun <T> targetContentObj(): T?
    fun <T> targetOpContentObj(): T?
    fun targetType(): String?
    fun targetOpType(): String?
    fun timestamp(): Long
    fun title(context: Context): String
    /**
     * It returns nothing, so any navigation is left to each implementation.
     */
    fun tryRouter()
    fun userTitle(textView: TextView, context: Context, isPro: Boolean): CharSequence?
    fun isUnknownMessage(): Boolean
    fun users(): List<UserItem>
    fun userSubTitle(): CharSequence?
    fun isAwardThanked(): Boolean?
}
