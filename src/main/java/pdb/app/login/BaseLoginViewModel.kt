/*
 * Keeps a deep-link Uri read from the host Activity's intent extra; it stays null until
 * loadDeeplink runs, and only that method sets it.
 */
package pdb.app.login

import android.app.Activity
import android.net.Uri
import androidx.lifecycle.ViewModel

abstract class BaseLoginViewModel : ViewModel() {

    /**
     * 深链数据
     */
    var deeplinkUri: Uri? = null
        private set

    /**
     * 加载深链数据
     *
     * @param activity 宿主Activity
     */
    fun loadDeeplink(activity: Activity) {
        deeplinkUri = activity.intent?.getParcelableExtra("deeplinkUrl")
    }
}
