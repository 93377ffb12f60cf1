/*
 * Room query callback that logs each executed SQL statement and its bind arguments at verbose
 * priority under the Chat:RoomLog tag.
 */
package io.getstream.chat.android.offline.repository.database.internal.debug

import androidx.room.RoomDatabase
import unnamed.LogManager
import unnamed.LogPriority

internal class RoomQueryLogger : RoomDatabase.QueryCallback {
    override fun onQuery(sqlQuery: String, bindArgs: List<Any?>) {
        val logManager = LogManager
        val priority = LogPriority.VERBOSE
        // The message is only built when verbose logging passes the validator.
        if (logManager.validator.isLoggable(priority, "Chat:RoomLog")) {
            logManager.logger.log(priority, "Chat:RoomLog", "Query: $sqlQuery, Args: $bindArgs")
        }
    }
}
