/*
 * Sealed pair of group kinds; each carries its chat-type string, defaulting to "public" or
 * "private".
 */
package pdb.app.im.api

import androidx.annotation.Keep

sealed interface GroupType {

    val groupChatType: String

    @Keep
    data class Public(
        override val groupChatType: String = "public",
    ) : GroupType

    @Keep
    data class Private(
        override val groupChatType: String = "private",
    ) : GroupType

}
