/*
 * Replaces the whole listState value with the given message component list.
 */
package pdb.app.chat

import unnamed.MessageComponents

internal suspend fun ChatViewModel.setListState(list: List<MessageComponents>) =
  list.let { listState.value = it }
