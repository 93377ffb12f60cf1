package pdb.app.im.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.LoadState
import unnamed.ResultState

/** The chat connect state once; an error answer throws, so the caller's retry can ask again. */
fun IMAPI.fetchConnectData(): Flow<IMConnectData> = flow {
    val result = getConnectData()
    val data = result.data
    if (result.error.code.isNotEmpty() || data == null) {
        throw IllegalStateException("connect data: ${result.error.code} ${result.error.message}")
    }
    emit(data)
}

/** The "make friends" banners of the inbox: loading, then the result or an error state. */
fun getBanners(api: IMAPI): Flow<ResultState<ChatMakeFriendsData>> = flow {
    emit(ResultState(state = LoadState.LOADING))
    val result = api.getChatMakeFriendsSummary()
    emit(
        if (result.error.code.isEmpty()) ResultState(result.data, LoadState.SUCCESS)
        else ResultState(state = LoadState.ERROR)
    )
}

/** The friend-bubbles banner of the friends tab: loading, then the result or an error state. */
fun friendBannerFlow(api: IMAPI): Flow<ResultState<FriendBanner>> = flow {
    emit(ResultState(state = LoadState.LOADING))
    val result = api.getFriendBubbles()
    emit(
        if (result.error.code.isEmpty()) ResultState(result.data, LoadState.SUCCESS)
        else ResultState(state = LoadState.ERROR)
    )
}
