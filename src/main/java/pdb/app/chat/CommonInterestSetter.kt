/*
 * Reducer that copies ChatUiState, setting commonInterestSelected to true and commonInterest to
 * the constructor value. The input must not be null.
 */
package pdb.app.chat

import unnamed.ChatUiState

/** 设置 commonInterestSelected = true + commonInterest = value */
class CommonInterestSetter(private val commonInterest: String) : (ChatUiState?) -> ChatUiState {

    override operator fun invoke(state: ChatUiState?): ChatUiState = state!!.copy(
        commonInterestSelected = true,
        commonInterest = commonInterest
    )
}
