// Stand-in for the Stream Chat SDK's io.getstream.chat.android.models.Reaction (the SDK is not
// served).
package io.getstream.chat.android.models

import java.util.Date

data class Reaction(
    val messageId: String = "",
    val type: String = "",
    val score: Int = 1,
    val user: User? = null,
    val userId: String = "",
    val createdAt: Date? = null,
    val createdLocallyAt: Date? = null,
    val updatedAt: Date? = null,
    val deletedAt: Date? = null,
    val syncStatus: SyncStatus = SyncStatus.COMPLETED,
    val extraData: Map<String, Any> = emptyMap(),
    val enforceUnique: Boolean = false
) {
    /** The reacting user's id, from [user] when set. */
    fun fetchUserId(): String = user?.id ?: userId
}
