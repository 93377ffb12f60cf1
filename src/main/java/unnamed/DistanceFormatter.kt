package unnamed

import android.content.Context
import pdb.app.repo.user.User
import pdb.app.wording.R

/** The distance line of a nearby user: "Nearby" for someone the server marks as near, else nothing. */
object DistanceFormatter {
    fun format(user: User, context: Context): String? =
        if (user.nearby == true) context.getString(R.string.nearby) else null
}
