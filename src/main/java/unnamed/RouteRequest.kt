package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * One trip to a route: the extras, flags and options collected by the with* calls, then either an
 * activity start ([navigate]) or a fragment instance with the extras as arguments ([getFragment]).
 */
class RouteRequest(val path: String) {

    val extras = Bundle()
    private var flags = 0
    private var options: Bundle? = null

    fun withString(key: String, value: String?): RouteRequest = apply { extras.putString(key, value) }

    fun withInt(key: String, value: Int): RouteRequest = apply { extras.putInt(key, value) }

    fun withBoolean(key: String, value: Boolean): RouteRequest = apply { extras.putBoolean(key, value) }

    fun withExtra(key: String, value: Parcelable?): RouteRequest = apply { extras.putParcelable(key, value) }

    fun withBundle(key: String, value: Bundle?): RouteRequest = apply { extras.putBundle(key, value) }

    fun withBundleSetter(setter: (Bundle) -> Unit): RouteRequest = apply { setter(extras) }

    fun withOptions(options: Bundle?): RouteRequest = apply { this.options = options }

    fun addFlags(flags: Int): RouteRequest = apply { this.flags = this.flags or flags }

    fun setFlags(flags: Int): RouteRequest = apply { this.flags = flags }

    /** The intent for this route, or null when the route has no activity in the build. */
    fun toIntent(context: Context): Intent? {
        val target = ArouterFacade.targetOf(path) ?: return null
        if (!Activity::class.java.isAssignableFrom(target)) return null
        return Intent(context, target).putExtras(extras).addFlags(flags)
    }

    /** Starts the route's activity from the current activity, or from the app as a new task. */
    fun navigate(context: Context? = null): Boolean {
        val from = context ?: ContextHolder2.currentActivity() ?: AppContext.application()
        val intent = toIntent(from) ?: run {
            Logger.error("Router", "no screen for route $path")
            return false
        }
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent, options)
        return true
    }

    fun navigateForResult(context: Context, fragment: Fragment?, requestCode: Int): Boolean {
        val intent = toIntent(context) ?: return false
        when {
            fragment != null -> fragment.startActivityForResult(intent, requestCode, options)
            context is Activity -> context.startActivityForResult(intent, requestCode, options)
            else -> return navigate(context)
        }
        return true
    }

    fun navigateForResult(activity: Activity, requestCode: Int): Boolean =
        navigateForResult(activity, null, requestCode)

    /** A new instance of the route's fragment with the extras as its arguments. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> getFragment(): T? {
        val target = ArouterFacade.targetOf(path) ?: return null
        if (!Fragment::class.java.isAssignableFrom(target)) return null
        val fragment = runCatching { target.getDeclaredConstructor().newInstance() as Fragment }.getOrNull() ?: return null
        fragment.arguments = Bundle(extras)
        return fragment as T
    }
}
