/*
 * Gives the chat float view for a Context, reusing the view InstantChatTracker holds and creating
 * one only when none exists.
 */
package pdb.app.chat.instant

import android.content.Context
import android.view.View

object FloatViewFactory : (Context) -> View {
    override fun invoke(context: Context): View {
        return InstantChatTracker.getChatView() ?: InstantChatTracker.createChatView(context)
    }
}
