/*
 * Declares storage operations for sync items and for the message rows, attachments and related
 * items tied to them. Most members are abstract queries, and the default methods build on them.
 * Those defaults split id lists into batches of 999 and combine inserts with cleanup. syncItems is
 * the batch write path and runs these steps in a fixed order.
 */
package unnamed

import io.getstream.chat.android.models.SyncStatus
import java.util.Date

internal interface SyncItemDao {

    suspend fun getAllSyncItems(): List<SyncItemEntity>

    suspend fun deleteSyncItem(id: String)

    /**
     * The steps run in order: sync items are inserted and failed ones removed, messages with the
     * same ids are deleted, and then the attachments, related items and extra items of every entry
     * are flattened and inserted.
     */
    suspend fun syncItems(data: List<SyncMessageEntry>) {
        removeInsertFailures(data.map(SyncMessageEntry::syncItem))
        deleteMessagesInChunks(data.map { entry -> entry.syncItem.id })
        val attachments = data.flatMap(SyncMessageEntry::attachments)
        insertAttachments(attachments)
        val related = data.flatMap { sync -> sync.relatedItems + sync.extraItems }
        insertRelatedItems(related)
    }

    /**
     * Looks up the ids in chunks of 999 and returns all results together.
     */
    suspend fun getIdsChunked(messageIds: List<String>): List<String> {
        // Each chunk is queried separately and the results are joined in chunk order; 2500 ids
        // give queries of 999, 999 and 502, and an empty list runs no query.
        return messageIds
            .chunked(999)
            .flatMap { messageThreadIds -> selectIdsByMessageIds(messageThreadIds) }
    }

    suspend fun markSyncAttempt(cid: String, syncAttempt: Date)

    suspend fun insertAttachments(attachments: List<AttachmentEntity>)

    suspend fun getSyncItemByKey(channel: String, key: String): List<SyncItemEntity>

    /**
     * Deletes the messages in chunks of 999 ids.
     */
    fun deleteMessagesInChunks(messageIds: List<String>) {
        messageIds
            .chunked(999)
            .forEach { messageThreadIds -> deleteMessagesByIds(messageThreadIds) }
    }

    suspend fun updateSyncStatus(cid: String, syncStatus: Int)

    suspend fun insertOrReplaceSyncItem(id: String, syncStatus: Int, syncAttempt: Date)

    suspend fun getSyncItem(id: String): SyncItemEntity?

    suspend fun updateSyncStatusWithTime(cid: String, syncStatus: Int, syncAttempt: Date)

    suspend fun updateSyncItem(id: String, syncStatus: Int, syncAttempt: Date)

    suspend fun insertRelatedItems(items: List<RelatedItemEntity>)

    fun deleteMessagesByIds(messageIds: List<String>)

    suspend fun selectIdsByMessageIds(messageIds: List<String>): List<String>

    /**
     * Inserts the items; every item whose insert returned -1 is passed to [removeSyncItem].
     */
    suspend fun removeInsertFailures(items: List<SyncItemEntity>) {
        // This relies on one result per item in the same order, so results [5, -1, 7] remove only
        // items[1].
        val failed = insertSyncItems(items)
            .mapIndexedNotNull { position, result -> if (result == -1L) items[position] else null }
        failed.forEach { syncItem -> removeSyncItem(syncItem) }
    }

    suspend fun selectIdsBySyncStatus(syncStatus: SyncStatus, limit: Int = -1): List<String>

    suspend fun setSyncState(id: String, syncStatus: Int, syncAttempt: Date)

    suspend fun insertSyncItems(items: List<SyncItemEntity>): List<Long>

    suspend fun getSyncItemsWithStatus(cid: String, syncStatus: Int): List<SyncItemEntity>

    fun removeSyncItem(syncItem: SyncItemEntity)
}
