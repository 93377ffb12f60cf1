package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.R as BaseR

/**
 * The award-thank chip of the inbox rows: its two heart icons are loaded once, off the main
 * thread, before the list binds them.
 */
object AwardThanksHelper {

    suspend fun prepare(context: Context) = withContext(Dispatchers.IO) {
        listOf(BaseR.drawable.ic_heart, BaseR.drawable.ic_heart_filled).forEach {
            ContextCompat.getDrawable(context, it)
        }
    }
}
