/*
 * Loads a URL into a BridgeWebView and drives a StateLayout between loading, error and idle from
 * the view's load callbacks. It lets a FileChooserHost activity serve file pickers. It registers a
 * "PDBHybrid" JS handler that parses each JSON message and dispatches on its type to native
 * alerts, routing, toasts, vibration, device info, image saving, sharing, analytics, page UI
 * config and loading dialogs. Some branches reply through the page's JsCallbackFunction. Optional
 * lambdas let the caller observe progress, title, config, images, shares and completion.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smallbuer.jsbridge.core.BridgeWebView
import com.smallbuer.jsbridge.core.JsCallbackFunction
import com.smallbuer.jsbridge.core.JsHandler
import com.smallbuer.jsbridge.core.WebLoadListener
import kotlinx.coroutines.launch
import pdb.app.base.R.dimen
import pdb.app.base.R.drawable
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.SoundVibratorHelper
import pdb.app.base.toast.showCommonError
import pdb.app.base.ui.BaseActivity
import pdb.app.base.web.AlertButton
import pdb.app.base.web.JSBridgeMessage
import pdb.app.base.web.ShareContent
import pdb.app.base.web.WebUIConfig
import pdb.app.base.wigets.StateLayout
import pdb.app.wording.R.string

/**
 * These globals hold 0 and an empty string until set. Their values are sent to the page in the
 * device info reply.
 */
var buildNo = 0
var buildVersion = ""

fun loadWebPage(
    lifecycle: Lifecycle,
    bridgeWebView: BridgeWebView,
    stateLayout: StateLayout,
    url: String, xDeviceId: String,
    onStart: (() -> Unit)? = null,
    onProgress: ((Int) -> Unit)? = null,
    onTitle: ((String?) -> Unit)? = null,
    uiConfigCallback: ((WebUIConfig) -> Unit)? = null,
    savePreviewImage: ((PreviewImage) -> Unit)? = null,
    shareContent: ((ShareContent) -> Boolean)? = null,
    onDone: (() -> Unit)? = null
) {
    stateLayout.setState(LoadState.LOADING)

    // Retry reloads the url originally passed in, not whatever page the view has navigated to
    // since.
    stateLayout.onErrorRetryClick = { bridgeWebView.loadUrl(url) }

    // The callback returns true only when the activity is a FileChooserHost and proceeding
    // succeeds. The host is notified before proceed, and a thrown failure shows the common error
    // toast and yields false.
    bridgeWebView.setFileChooserCallback { call ->
        val activity = bridgeWebView.context.findActivity()
        if (activity == null) {
            false
        } else {
            if (activity is FileChooserHost) {
                (activity as FileChooserHost).onFileChooser(call)

                runCatching {
                    call.proceed(activity)
                }.onFailure { e ->
                    AppToast.showCommonError()
                }.isSuccess
            } else {
                false
            }
        }
    }

    // onDone can fire more than once per load, from onError, onProgress at 100, onRoute and
    // onTitle. onSuccess clears the state without calling it.
    bridgeWebView.onWebLoadListener = object : WebLoadListener {

        override fun onStart() {
            onStart?.invoke()
        }

        override fun onError() {
            stateLayout.setState(LoadState.ERROR)
            onDone?.invoke()
        }

        override fun onSuccess() {
            stateLayout.setState(LoadState.NONE)
        }

        override fun onProgress(progress: Int) {
            onProgress?.invoke(progress)
            // Once the view reports a load error, progress updates leave the error state in place.
            if (bridgeWebView.isLoadError()) {
                return
            }
            if (progress < 100) {
                stateLayout.setState(LoadState.LOADING)
            } else {
                // Completion at 100 does not clear an error state that onError has already set.
                if (stateLayout.currentState != LoadState.ERROR) {
                    stateLayout.setState(LoadState.NONE)
                    onDone?.invoke()
                }
            }
        }

        override fun onRoute(url: String) {
            stateLayout.setState(LoadState.LOADING)
            Router.tryRoute(url, false, true, false)
            onDone?.invoke()
        }

        override fun onTitle(title: String?) {
            onTitle?.invoke(title)
            onDone?.invoke()
        }

        // URL changes are ignored.
        override fun onUrlChanged(url: String) {
        }
    }


    bridgeWebView.loadUrl(url)

    bridgeWebView.registerHandler("PDBHybrid", object : JsHandler {

        override fun handle(
            context: Context?,
            data: String?,
            function: JsCallbackFunction?
        ) {
            if (data == null) {
                return
            }

            // Work runs in the lifecycle's coroutine scope, so it is cancelled when the lifecycle
            // is destroyed. JSON that fails to parse is dropped silently.
            lifecycle.coroutineScope.launch {
                val message = runCatching { data.parseJson<JSBridgeMessage>() }.getOrNull() ?: return@launch

                when (message.type) {
                    "pdb_alert" -> {
                        val payload = message.payload ?: return@launch
                        // A missing title drops the alert. A button missing id or text gets an
                        // empty string.
                        val title = payload["title"] as? String ?: return@launch
                        val content = payload["content"] as? String
                        val buttons =
                            payload["buttons"] as? List<Map<String, Any?>>
                        val actions = buttons?.map { btn ->
                            val id = btn["id"] as? String ?: ""
                            val text = btn["text"] as? String ?: ""
                            AlertButton(id, text)
                        }
                        val alertActions = actions?.map { action ->
                            AppAlertDialog.AlertAction(
                                id = action.id.hashCode(),
                                text = action.text
                            )
                        } ?: emptyList()
                        // Without a context no dialog is shown and the page gets no reply.
                        if (context == null) {
                            return@launch
                        }

                        AppAlertDialog(
                            context,
                            title,
                            content,
                            clickListener = View.OnClickListener { view -> onAlertButtonClick(function, message, actions, view) }
                        )
                            .addActions(
                                alertActions,
                                alertActions.size <= 2
                            ).show()
                    }

                    "pdb_route" -> {
                        // A message without routerUrl is ignored.
                        val routerUrl = message.payload?.get("routerUrl") as? String
                            ?: return@launch
                        Router.tryRoute(routerUrl)
                    }

                    "pdb_toast" -> {
                        val title = message.payload?.get("title") as? String
                        val content = message.payload?.get("content") as? String
                        val toastType = message.payload?.get("type")
                        val jumpUrl = message.payload?.get("jumpUrl") as? String
                        // The title wins over content. With title "Saved" and content "Open",
                        // "Saved" is the text and "Open" the subtitle. Content alone becomes the
                        // text with no subtitle, and with neither the message is ignored.
                        val toastContent = title ?: content ?: return@launch
                        AppToast.newBuilder()
                            .apply {
                                setContent(toastContent)
                                setSubtitle(if (content == toastContent) null else content)
                                // Any other type value, or none, keeps the builder's default
                                // style.
                                if (toastType == "success") {
                                    setStyle(drawable.ic_done)
                                } else if (toastType == "error") {
                                    setStyle(drawable.ic_error)
                                } else if (toastType == "warning") {
                                    setStyle(drawable.ic_warning)
                                }
                                if (jumpUrl != null) {
                                    setUrl(jumpUrl)
                                }

                            }
                            .showIfAllowed()
                    }

                    "pdb_vibrate" -> {
                        val timings = message.payload?.get("timings") as? List<*>
                        timings?.let {
                            // Each timing is read as a Number and truncated, so 150.7 becomes 150
                            // ms.
                            val pattern = it.map { any -> (any as Number).toDouble().toLong() }.toLongArray()
                            SoundVibratorHelper.vibratePattern(pattern)
                        }
                    }

                    "pdb_get_device_info" -> {
                        // Only requests that carry a callback get an answer. Nothing is computed
                        // otherwise.
                        if (function != null) {
                            val lang =
                                AppPreferences.getString("AppLangCode")
                            val activity = ContextHolder.currentActivity() as? BaseActivity
                            // This falls back to 0 when the current activity is not a BaseActivity
                            // or has no value yet.
                            val navBarHeight = activity?.navBarHeight?.value ?: 0
                            val deviceInfo = mapOf(
                                "deviceId" to xDeviceId,
                                "language" to (lang ?: getLanguageCode()),
                                "statusBarHeight" to PullDimens.statusBarHeight(),
                                "navBarHeight" to navBarHeight,
                                "appTopBarHeight" to appContext().resources.getDimensionPixelSize(
                                    dimen.toolbar_height
                                ),
                                "buildNo" to buildNo,
                                "buildVersion" to buildVersion
                            )
                            function.respond(
                                JSBridgeMessage(
                                    type = "pdb_device_info",
                                    payload = deviceInfo
                                )
                            )
                        }
                    }

                    "save_image_to_album" -> {
                        val mineType = message.getPayload<String>("mineType")
                        val base64 = message.getPayload<String>("base64")
                        // The image is passed on and acknowledged only when a savePreviewImage
                        // handler exists and both fields are present. The reply type comes from
                        // the message's callback or the default.
                        savePreviewImage?.let { callback ->
                            if (mineType == null || base64 == null) {
                                return@launch
                            }
                            callback.invoke(PreviewImage(mineType, base64))
                            function?.respond(
                                JSBridgeMessage(
                                    type = message.callback?.actionType
                                        ?: "save_image_to_album_callback",
                                    payload = null
                                )
                            )
                        }
                    }

                    "share_content" -> {
                        // Type, title and content are all required. Without a shareContent handler
                        // the fallback shares only content and title, and the handler's Boolean
                        // result is not used.
                        val type =
                            message.getPayload<String>("type") ?: return@launch
                        val title =
                            message.getPayload<String>("title") ?: return@launch
                        val content =
                            message.getPayload<String>("content") ?: return@launch

                        val sharePayload = ShareContent(type, title, content)
                        if (shareContent == null) {
                            ShareHelper.share(bridgeWebView.context, sharePayload.content, sharePayload.title)
                        } else {
                            shareContent.invoke(sharePayload)
                        }
                    }

                    "send_track_event" -> {
                        val name =
                            message.getPayload<String>("name") ?: return@launch
                        // Missing params give an empty Bundle, so the event is still logged under
                        // its name.
                        val params = message.getPayload<Map<String, String>>("params")
                        val firebaseAnalytics = Firebase.analytics
                        val bunle = Bundle()
                        params?.forEach { k, v ->
                            bunle.putString(k, v)
                        }
                        firebaseAnalytics.logEvent(name, bunle)
                    }

                    "pdb_web_config" -> {
                        // Each flag is true only when the payload holds a Boolean true. A missing
                        // key, false, or a string such as "true" gives false.
                        uiConfigCallback?.invoke(
                            WebUIConfig(
                                disableShare = message.getPayload<Any>("disableShare") == true,
                                disableHeader = message.getPayload<Any>("disableHeader") == true,
                                disableFooter = message.getPayload<Any>("disableFooter") == true,
                                disableTitle = message.getPayload<Any>("disableTitle") == true,
                                immersionBar = message.getPayload<Any>("immersionBar") == true
                            )
                        )
                    }

                    "pdb_dialog" -> {
                        // Only "loading" and "dismiss" act, and only when the current activity is
                        // a BaseActivity. A loading message without content uses the default
                        // loading string.
                        val type = message.getPayload<String>("type") ?: return@launch
                        if (type == "loading") {
                            val content = message.getPayload<String>("content")
                                ?: appContext().getString(string.loading)
                            (ContextHolder.currentActivity() as? BaseActivity)?.showLoading(content)
                        } else if (type == "dismiss") {
                            (ContextHolder.currentActivity() as? BaseActivity)?.dismissLoading()
                        }
                    }

                    else -> {}
                }
            }
        }
    })
}

/**
 * Replies with the clicked button's original string id. It is found by matching the view id
 * against each id's hash, taking the first match, or an empty string when none matches.
 */
private fun onAlertButtonClick(
    function: JsCallbackFunction?,
    message: JSBridgeMessage,
    actions: List<AlertButton>?,
    view: View
) {
    function?.respond(
        JSBridgeMessage(
            type = message.callback?.actionType ?: "pdb_alert_confirm",
            payload = mapOf(
                "buttonId" to (actions?.find { it.id.hashCode() == view.id }?.id ?: "")
            )
        )
    )
}

/**
 * The current load stops first. If the view has no url, nothing is reloaded.
 */
fun WebView.reloadWebView() {
    stopLoading()
    loadUrl(url ?: return)
}
