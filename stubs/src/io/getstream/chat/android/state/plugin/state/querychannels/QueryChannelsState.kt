// Stand-in for the Stream Chat SDK's QueryChannelsState (the SDK is not served): a channel list
// query's live result.
package io.getstream.chat.android.state.plugin.state.querychannels

import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.querysort.QuerySorter
import kotlinx.coroutines.flow.StateFlow

interface QueryChannelsState {
    val filter: FilterObject
    val sort: QuerySorter<Channel>
    val channels: StateFlow<List<Channel>?>
    val loading: StateFlow<Boolean>
    val loadingMore: StateFlow<Boolean>
    val endOfChannels: StateFlow<Boolean>
    val nextPageRequest: StateFlow<QueryChannelsRequest?>
}
