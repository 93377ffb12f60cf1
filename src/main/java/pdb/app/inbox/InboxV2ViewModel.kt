/*
 * Fetches the make-friends banners from the IM API when the view model is created and publishes
 * them through a state flow. The result that firstWithFlow delivers is cast to banner data, each
 * banner is given a color based on its type, and the list replaces the make-friends state through
 * update. The UI reads uiState, a read-only view of the same private flow.
 */
package pdb.app.inbox

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.R
import pdb.app.common.UserViewModel
import pdb.app.im.api.ChatMakeFriendsData
import pdb.app.im.api.IMAPI
import pdb.app.im.api.getBanners
import unnamed.ApiProvider
import unnamed.AppContextProvider
import unnamed.MakeFriendsState
import unnamed.ResultState
import unnamed.firstWithFlow
import unnamed.getColorCompat

class InboxV2ViewModel : UserViewModel() {
    init {
        loadMakeFriends()
    }

    /**
     * Starts with a default MakeFriendsState so collectors have a value before any banners arrive.
     */
    private val state = MutableStateFlow(UiState(makeFriendsState = MakeFriendsState()))
    val uiState: StateFlow<InboxV2ViewModel.UiState> = state

    data class UiState(
        val makeFriendsState: MakeFriendsState
    )

    /**
     * Replaces the whole state with the transform's output, so callers build the new state from
     * the current one with copy.
     */
    private fun update(transform: (InboxV2ViewModel.UiState) -> InboxV2ViewModel.UiState) {
        state.value = transform(state.value)
    }

    private fun loadMakeFriends() {
        launch {
            val apiService = ApiProvider.getRetrofit().create(IMAPI::class.java)

            val flow = getBanners(apiService)
            flow.firstWithFlow { result: ResultState<*> ->
                val data = (result.result as ChatMakeFriendsData?)
                // A null result skips the update, leaving the previous state in place.
                if (data != null) update {
                    it.copy(
                        makeFriendsState = MakeFriendsState(
                            bannerList = data.results.map { friendObj ->
                                val type = friendObj.type
                                // "instantChats" maps to the work color and "planePlane" to the
                                // airplane color. Every other type, including unknown ones, gets
                                // the bio color.
                                val color =
                                    if (type == "instantChats") AppContextProvider.context.getColorCompat(
                                        R.color.solid_viva_work
                                    )
                                    else if (type == "planePlane") AppContextProvider.context.getColorCompat(
                                        R.color.solid_viva_airplane
                                    )
                                    else AppContextProvider.context.getColorCompat(R.color.solid_viva_bio)

                                // The copy keeps every other banner field and replaces only the
                                // color.
                                friendObj
                                    .copy(
                                        color = color,
                                    )
                            }
                        )
                    )
                }
            }
        }
    }
}
