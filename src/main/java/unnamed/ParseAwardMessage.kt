package unnamed

import com.google.gson.Gson
import io.getstream.chat.android.models.Message
import pdb.app.repo.award.Award
import pdb.app.repo.user.User

private val gson = Gson()

/** The award an "awardMessage" carries in its extra data (fromUser, toUser, award), or null. */
fun Message.parseAwardMessage(): ChatAwardState? = runCatching {
    val from = gson.fromJson(gson.toJsonTree(extraData["fromUser"] ?: return null), User::class.java)
    val to = gson.fromJson(gson.toJsonTree(extraData["toUser"] ?: return null), User::class.java)
    val award = gson.fromJson(gson.toJsonTree(extraData["award"] ?: return null), Award::class.java)
    ChatAwardState(from ?: return null, to ?: return null, award ?: return null)
}.getOrNull()
