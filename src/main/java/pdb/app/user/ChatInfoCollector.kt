/*
 * Passes chat info to the view model's load state through LiveDataHelper.setResult, then sets that
 * state to a fresh ResultState.
 */
package pdb.app.user

import pdb.app.im.api.ChatInfoData
import unnamed.LiveDataHelper
import unnamed.ResultState

internal object ChatInfoCollector{
    fun HomeUserProfileViewModel.handleChatInfo(it: ChatInfoData) {
        LiveDataHelper.setResult(loadState, it)
        loadState.setValue(ResultState())
    }
}
