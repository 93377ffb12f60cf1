/*
 * Fetches the chat prompt strings from the IM API as a cursor result.
 */
package pdb.app.chat

import pdb.app.network.ResultCursor

suspend fun ChatViewModel.fetchImApiList(): ResultCursor<List<String>> {
    return imApi.getChatPrompts()
}
