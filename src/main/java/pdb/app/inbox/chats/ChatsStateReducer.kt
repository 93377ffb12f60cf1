/*
 * Applies a resolved flag triple to a chats state.
 */
package pdb.app.inbox.chats

import unnamed.ChatsState

object ChatsStateReducer : (ChatsState?, Triple<Boolean, Boolean, Boolean>?) -> ChatsState? {
  override fun invoke(state: ChatsState?, result: Triple<Boolean, Boolean, Boolean>?): ChatsState? {
    // A null state yields ChatsState(emptyList()); a null triple gives blur off and region and
    // gender shown.
    return state?.copy(
      blurMessage = result?.first ?: false,
      showRegion = result?.second ?: true,
      showGender = result?.third ?: true
    ) ?: ChatsState(emptyList())
  }
}
