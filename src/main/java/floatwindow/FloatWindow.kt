/*
 * Keeps floating views, keyed by a type string, inside one shared FrameLayout and moves that
 * container onto the DecorView of whichever BaseActivity was last resumed. Activity lifecycle
 * callbacks track that current activity and re-home or detach the container. updateVisibility does
 * the actual moving and, for views implementing ActivityAware, shows or hides each one per
 * activity through isHiddenIn. updateVisibility also detaches the container once it is empty.
 * Callers add views with getOrAddView and drop them with removeView.
 */
package floatwindow

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.collection.ArrayMap
import androidx.core.view.children
import pdb.app.base.ui.BaseActivity
import unnamed.ActivityAware
import unnamed.AppContextProvider
import unnamed.ContextHolder2
import unnamed.DensityUtils
import unnamed.PullDimens
import unnamed.removeFromParent

class FloatWindow(private val application: Application) : Application.ActivityLifecycleCallbacks {
    private val views = ArrayMap<String, View>()
    /**
     * Raised by translationZ to draw over the activity's other content; its top and bottom padding
     * is what BaseFloatView reads as its drag limits.
     */
    private val container = FrameLayout(application)
    private var currentActivity: Activity? = null

    companion object {
        /**
         * Built lazily on first use from the application context.
         */
        val instance by lazy(FloatWindowFactory)
    }

    init {
        application.registerActivityLifecycleCallbacks(this)
        container.translationZ = DensityUtils.dpToPx(1000).toFloat()
        container.clipChildren = false
        container.clipToPadding = false
        container.setPadding(
            container.paddingLeft,
            PullDimens.topInset,
            container.paddingRight,
            PullDimens.bottomInset
        )
    }

    fun getOrAddView(type: String, creator: (Application) -> View): View {
        // An existing view for the type is returned as is, and creator is not called.
        return views[type] ?: creator(application).apply {
            // A View can have only one parent, so addView below needs it detached first.
            if (parent != container) {
                removeFromParent()
            }
            views[type] = this
            container.addView(
                this, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.gravity = Gravity.END
                }
            )

            // Before any BaseActivity has resumed, this falls back to the top activity if it is
            // one.
            if (currentActivity == null) {
                val topActivity = ContextHolder2.topActivity()
                currentActivity = if (topActivity is BaseActivity) topActivity else null
            }

            currentActivity?.let {
                if (this is ActivityAware && isHiddenIn(it)) {
                    visibility = View.GONE
                    // Returning here also skips updateVisibility below, so the container is not
                    // moved in this call.
                    return@apply
                }
                visibility = View.VISIBLE
            }

            updateVisibility()
        }
    }

    /**
     * @param reattach 为 true 时只将悬浮窗容器从原位置移除，不再挂载到当前 Activity 的 DecorView 上
     * @param showCurrent 容器已挂载在当前 Activity 上时，按当前 Activity 刷新各悬浮窗的显示状态
     */
    fun updateVisibility(reattach: Boolean = false, showCurrent: Boolean = false) {
        if (container.childCount <= 0) {
            if (container.parent != null) {
                container.removeFromParent()
            }
            return
        }

        // The container sits elsewhere or nowhere, so it is detached; it is re-added only when
        // reattach is false and the current DecorView is a FrameLayout.
        if (container.childCount > 0 && container.parent != currentActivity?.window?.decorView) {
            container.removeFromParent()
            if (!reattach) {
                currentActivity?.let {
                    (it.window?.decorView as? FrameLayout)?.addView(
                        container,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )


                    container.children.forEach { child ->
                        if (child is ActivityAware) {
                            child.visibility = if (child.isHiddenIn(it)) View.GONE else View.VISIBLE
                        }
                    }
                    // Moves it last among the DecorView's children so it draws above them.
                    container.bringToFront()
                }
            }
        } else if (showCurrent) {
            currentActivity?.let {
                container.children.forEach { child ->
                    if (child is ActivityAware) {
                        child.visibility = if (child.isHiddenIn(it)) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }

    fun removeView(type: String) {
        views.remove(type)?.let {
            container.removeView(it)
            // Passing true only detaches a container that is not already on the current DecorView,
            // or one left empty.
            updateVisibility(true)
        }
    }

    fun findView(type: String): View? {
        return views[type]
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity == currentActivity) {
            currentActivity = null
            // Exceptions from reading the window are swallowed.
            runCatching {
                if (activity.window.decorView == container.parent) {
                    container.removeFromParent()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Other activity classes never become current, so the container stays where it was.
        if (activity is BaseActivity) {
            currentActivity = activity
            updateVisibility(showCurrent = true)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        // Covers a container left off the current DecorView: it is detached, then updateVisibility
        // re-adds it when a current activity exists.
        if (activity != currentActivity && container.parent != currentActivity?.window?.decorView) {
            container.removeFromParent()
            updateVisibility()
        }
    }

    /**
     * Used as the lazy initializer for instance.
     */
    private object FloatWindowFactory : () -> FloatWindow {
        override fun invoke(): FloatWindow {
            return FloatWindow(AppContextProvider.get().applicationContext as Application)
        }
    }

}
