// Stand-in for the JsBridge library's handler and callback types (com.smallbuer.jsbridge is not
// served), under the names the app uses for them.
package com.smallbuer.jsbridge.core

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.google.gson.Gson

/** A native handler that page scripts call by name. */
fun interface JsHandler {
    fun handle(context: Context?, data: String?, function: JsCallbackFunction?)
}

/** Answers a page script's call to a native handler. */
fun interface BridgeCallback {
    fun reply(data: String?)
}

/**
 * The answer channel for one script call: [respond] sends a string as is and any other value as
 * JSON.
 */
class JsCallbackFunction internal constructor(private val send: (String?) -> Unit) : BridgeCallback {
    fun respond(data: Any?) {
        send(
            when (data) {
                null -> null
                is String -> data
                else -> gson.toJson(data)
            }
        )
    }

    override fun reply(data: String?) = respond(data)

    private companion object {
        val gson = Gson()
    }
}

/** A handler base whose answers go through [BridgeCallback.reply]. */
abstract class BridgeMessageHandler : JsHandler {
    abstract fun handle(context: Context?, data: String?, callback: BridgeCallback?)

    final override fun handle(context: Context?, data: String?, function: JsCallbackFunction?) {
        handle(context, data, function as BridgeCallback?)
    }
}

/** Receives the answer of a native-to-script call. */
fun interface OnBridgeCallback {
    fun onCallBack(data: String)
}

/** Page load progress of a [BridgeWebView]. */
interface WebLoadListener {
    fun onStart()
    fun onError()
    fun onSuccess()
    fun onProgress(progress: Int)
    fun onRoute(url: String)
    fun onTitle(title: String?)
    fun onUrlChanged(url: String)
}

/** A page's request to pick files; [proceed] opens the system chooser for it. */
class FileChooserCall(
    val callback: ValueCallback<Array<Uri>>?,
    val params: WebChromeClient.FileChooserParams?
) {
    fun proceed(activity: Activity) {
        val intent = params?.createIntent()
            ?: android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(android.content.Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 1994
    }
}
