/*
 * Publishes toast configs through one shared live event and shows them as popup views over the
 * activity that is currently resumed. init must be called with the Application first. It
 * subscribes each resumed activity to toastEvent and unsubscribes it on pause, hiding any visible
 * toast without animation. ToastBuilder fills a single ToastConfig and publishes it. The observer
 * then calls showToast, which replaces any toast still on screen and keeps only a weak reference
 * to the new view.
 */
package pdb.app.base.toast

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity

import androidx.lifecycle.LifecycleOwner

import java.lang.ref.WeakReference

import pdb.app.base.R

import unnamed.AppContextProvider
import unnamed.AppUtils
import unnamed.Logger3
import unnamed.MathUtils
import unnamed.ToastClickListener
import unnamed.ToastConfig

abstract class AppToast {

    companion object {
        val toastEvent = SingleToastLiveEvent<ToastConfig>()

        /**
         * Held weakly, so this companion does not keep the activity-bound popup view alive.
         */
        private var pendingToast: WeakReference<SundayToastView>? = null
        private var application: Application? = null

        /**
         * Each call registers another set of callbacks.
         */
        fun init(app: Application) {
            application = app
            app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityResumed(activity: Activity) {
                    (activity as? LifecycleOwner)?.let { owner ->
                        toastEvent.observe(owner) { toast ->
                            if (toast?.cancelable == false) {
                                toast.cancelable = true
                                showToast(activity, toast)
                            }
                        }
                    }
                }

                override fun onActivityPaused(activity: Activity) {
                    // Hides the current toast at once. Below, this activity's observers are
                    // dropped so only the next resumed activity receives configs.
                    pendingToast?.let {
                        it.get()?.hideToast(false)
                    }
                    (activity as? LifecycleOwner)?.let { owner ->
                        toastEvent.removeObservers(owner)
                    }
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

            })
        }

        /** Same as [newBuilder]. */
        fun createBuilder(): ToastBuilder = newBuilder()

        fun newBuilder(): ToastBuilder {
            return ToastBuilder()
        }

        private fun showToast(activity: Activity?, config: ToastConfig) {
            if (activity == null) {
                Logger3.log("AppToast") { "want to create SundayToast but Activity is null!" }
                return
            }
            // hide the toast that is still visible before showing the new one
            val isPendingToastShowing =
                pendingToast?.get()?.isPopupShowing() == true
            // Only one toast is on screen at a time. A still-visible one is removed without
            // animation before the new view appears.
            if (isPendingToastShowing) {
                pendingToast?.get()?.hideToast(animated = false)
            }
            val toast = SundayToastView(activity)
            toast.setup(config)
            toast.show()
            pendingToast = WeakReference(toast)
        }
    }

    class ToastBuilder {
        /**
         * Each builder owns a single config. Showing the same builder again publishes the same
         * instance, which the observer skips once its cancelable flag is true.
         */
        private val toast = ToastConfig()


        fun setClosable(enable: Boolean): ToastBuilder {
            toast.autoDismiss = enable
            return this
        }

        fun setLabel(label: String): ToastBuilder {
            toast.subtitle = label
            return this
        }

        fun setOffset(offset: Int): ToastBuilder {
            toast.priority = offset
            return this
        }

        fun setTitle(text: CharSequence?): ToastBuilder {
            // A null title falls back to a fixed default text.
            toast.message = text ?: "Nimbo"
            return this
        }

        fun setText(res: Int): ToastBuilder {
            // Resolved immediately from the application context, so res must be a valid string
            // resource id.
            val text = AppContextProvider.get().getString(res)
            toast.content = text
            return this
        }

        fun setContent(content: CharSequence): ToastBuilder {
            toast.content = content
            return this
        }

        fun setContentAndSubtitle(content: CharSequence, subtitle: CharSequence?): ToastBuilder {
            toast.content = content
            toast.footer = subtitle
            return this
        }

        fun setSubtitle(footer: CharSequence?): ToastBuilder {
            toast.footer = footer
            return this
        }

        fun setDuration(duration: Long): ToastBuilder {
            toast.duration = duration
            return this
        }

        fun setGravity(gravity: Int): ToastBuilder {
            // Any value other than exactly Gravity.TOP or Gravity.BOTTOM throws
            // IllegalArgumentException. This includes Gravity.CENTER and TOP combined with another
            // flag.
            require(gravity == Gravity.TOP || gravity == Gravity.BOTTOM)
            toast.gravity = gravity
            // Bottom toasts get the bottom enter and exit animations. Top toasts get the default
            // pair.
            if (gravity == Gravity.BOTTOM) {
                toast.enterAnimRes = R.anim.toast_bottom_enter_anim
                toast.exitAnimRes = R.anim.toast_bottom_exit_anim
            } else {
                toast.enterAnimRes = R.anim.toast_enter_anim
                toast.exitAnimRes = R.anim.toast_exit_anim
            }
            return this
        }

        fun setStyle(roundResId: Int): ToastBuilder {
            toast.iconResId = roundResId
            return this
        }

        fun setClickListener(clickListener: ToastClickListener): ToastBuilder {
            // Stored weakly, so the caller must keep its own reference or the listener may be
            // collected before any click.
            toast.anchor = WeakReference(clickListener)
            return this
        }

        fun setLink(url: String, maxLines: Int): ToastBuilder {
            toast.leftIconUrl = url
            toast.maxLines = MathUtils.limit(maxLines, 25)
            return this
        }

        fun setUrl(url: String): ToastBuilder {
            toast.actionUrl = url
            return this
        }

        fun isBlocked(): Boolean {
            return false
        }

        fun showIfAllowed() {
            if (isBlocked()) return
            // On the main thread the value is set at once. From other threads it is posted
            // instead.
            if (AppUtils.isMainThread) {
                toastEvent.value = toast
            } else {
                toastEvent.postValue(toast)
            }
        }

        fun show() {
            // Same delivery as showIfAllowed, without the isBlocked check.
            if (AppUtils.isMainThread) {
                toastEvent.value = toast
            } else {
                toastEvent.postValue(toast)
            }
        }
    }
}
