// Stand-in for the Stream Chat SDK's io.getstream.chat.android.client.api.models.QueryChannelsRequest
// (the SDK is not served): which channels to list, in what order, and how much of each.
package io.getstream.chat.android.client.api.models

import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.querysort.QuerySortByField
import io.getstream.chat.android.models.querysort.QuerySorter

data class QueryChannelsRequest(
    val filter: FilterObject,
    var offset: Int = 0,
    var limit: Int = 30,
    val querySort: QuerySorter<Channel> = QuerySortByField(),
    var messageLimit: Int = 0,
    var memberLimit: Int = 1
) {
    var state: Boolean = true
    var watch: Boolean = true
    var presence: Boolean = false
}
