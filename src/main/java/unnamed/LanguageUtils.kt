package unnamed

import io.getstream.chat.android.models.User
import java.util.Locale

object LanguageUtils {
    /** The language a chat user writes in; the device language when the user has none set. */
    fun getLanguageCode(user: User): String = user.language.ifEmpty { Locale.getDefault().language }
}
