/*
 * Puts a LOADING item before the list when the first flag is true or the second is false; only
 * first false with second true returns the list unchanged.
 */
package pdb.app.chat

import unnamed.LoadState
import unnamed.MessageComponents

// combiner
internal suspend fun loadingListCombiner(
  flags: Pair<Boolean, Boolean>,
  list: List<MessageComponents>
): List<MessageComponents> = if (flags.first) {
  buildList {
    add(MessageComponents.LoadStateItem(LoadState.LOADING))
    addAll(list)
  }
} else if (!flags.second) {
  buildList {
    add(MessageComponents.LoadStateItem(LoadState.LOADING))
    addAll(list)
  }
} else {
  list
}
