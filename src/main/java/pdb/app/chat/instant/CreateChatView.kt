package pdb.app.chat.instant

import android.content.Context
import android.view.View

/**
 * The floating window of the running instant chat, kept by the tracker.
 */
fun InstantChatTracker.createChatView(context: Context): View =
    InstantChatFloatView(context).also { attachChatView(it) }
