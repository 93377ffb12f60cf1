/*
 * Static entry points that wrap Glide.with for each kind of host; @JvmStatic lets Java call them
 * as GlideHolder.with(...). The overload chosen decides whose lifecycle pauses and clears the
 * requests.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The Glide request manager tied to the lifecycle of a view, fragment, activity or context.
 */
object GlideHolder {

    @JvmStatic
    fun with(view: View): RequestManager = Glide.with(view)

    @JvmStatic
    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)

    @JvmStatic
    fun with(activity: FragmentActivity): RequestManager = Glide.with(activity)

    @JvmStatic
    fun with(activity: Activity): RequestManager = Glide.with(activity)

    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)

    /**
     * Gives the same result as with(view), under another name.
     */
    @JvmStatic
    fun setupGlide(view: View): RequestManager = Glide.with(view)

    @JvmStatic
    fun requestsFor(view: View): RequestManager = Glide.with(view)
}
