package unnamed

import android.content.res.Resources

/**
 * The height of the home screen's bottom navigation bar (56dp) in pixels; lists add room for it
 * at their end.
 */
val bottomNavHeight: Int
    get() = (56 * Resources.getSystem().displayMetrics.density).toInt()
