/*
 * Calls InstantChatTracker.reset directly, with no arguments and no result.
 */
package pdb.app.chat

import pdb.app.chat.instant.InstantChatTracker

fun resetInstantChatTracker() {
    InstantChatTracker.reset()
}
