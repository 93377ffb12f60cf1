package pdb.app.inbox.chats

import android.content.Context

/** Hands the remembered search header to the AndroidView that hosts it. */
class SearchHeaderFactory(private val header: ChatsSearchHeader) : (Context) -> ChatsSearchHeader {
    override fun invoke(context: Context): ChatsSearchHeader = header
}
