package unnamed

import android.content.Context
import pdb.app.repo.user.UserItem

/**
 * The one-line description of a user under their name: type, personalities and bio, joined by
 * dots; null when they have none.
 */
fun UserItem.buildBioText(context: Context): CharSequence? =
    listOfNotNull(mbti(), personalities(), bio())
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()
        .joinToString(" · ")
        .takeIf { it.isNotEmpty() }
