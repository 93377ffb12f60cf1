// Stand-in for the JsBridge library's com.smallbuer.jsbridge.core.BridgeWebView (not served): a
// WebView that lets page scripts call named native handlers and native code call named script
// handlers, with answers routed back by call id, and that reports page loading to a WebLoadListener.
package com.smallbuer.jsbridge.core

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

open class BridgeWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    var onWebLoadListener: WebLoadListener? = null

    private val handlers = HashMap<String, JsHandler>()
    private val pending = HashMap<String, OnBridgeCallback>()
    private val ids = AtomicLong()
    private val main = Handler(Looper.getMainLooper())
    private var fileChooserCallback: ((FileChooserCall) -> Boolean)? = null
    private var loadError = false

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(ScriptPort(), PORT_NAME)
        webViewClient = BridgeClient()
        webChromeClient = BridgeChromeClient()
    }

    fun registerHandler(name: String, handler: JsHandler) {
        handlers[name] = handler
    }

    fun unregisterHandler(name: String) {
        handlers.remove(name)
    }

    /** Calls the page's script handler [name] with [data]; its answer goes to [callback]. */
    fun callHandler(name: String, data: String?, callback: OnBridgeCallback?) {
        val id = if (callback != null) "native_${ids.incrementAndGet()}".also { pending[it] = callback } else ""
        val script = "window.$SCRIPT_NAME && window.$SCRIPT_NAME._fromNative(" +
            "${JSONObject.quote(name)},${JSONObject.quote(data ?: "")},${JSONObject.quote(id)})"
        main.post { evaluateJavascript(script, null) }
    }

    fun setFileChooserCallback(callback: ((FileChooserCall) -> Boolean)?) {
        fileChooserCallback = callback
    }

    /** True when the current page failed to load. */
    fun isLoadError(): Boolean = loadError

    private fun answerScript(callId: String, data: String?) {
        if (callId.isEmpty()) return
        val script = "window.$SCRIPT_NAME && window.$SCRIPT_NAME._answer(" +
            "${JSONObject.quote(callId)},${JSONObject.quote(data ?: "")})"
        main.post { evaluateJavascript(script, null) }
    }

    private inner class ScriptPort {
        @JavascriptInterface
        fun send(name: String?, data: String?, callId: String?) {
            main.post {
                val handler = handlers[name ?: return@post] ?: return@post
                handler.handle(context, data, JsCallbackFunction { answerScript(callId ?: "", it) })
            }
        }

        @JavascriptInterface
        fun answer(callId: String?, data: String?) {
            main.post { pending.remove(callId ?: return@post)?.onCallBack(data ?: "") }
        }
    }

    private inner class BridgeClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            loadError = false
            onWebLoadListener?.onStart()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            evaluateJavascript(SHIM, null)
            if (!loadError) onWebLoadListener?.onSuccess()
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (request == null || request.isForMainFrame) {
                loadError = true
                onWebLoadListener?.onError()
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url ?: return false
            val scheme = url.scheme?.lowercase()
            if (scheme == "http" || scheme == "https" || scheme == "file" || scheme == "about" ||
                scheme == "data" || scheme == "javascript"
            ) return false
            onWebLoadListener?.onRoute(url.toString())
            return true
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            if (url != null) onWebLoadListener?.onUrlChanged(url)
        }
    }

    private inner class BridgeChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            onWebLoadListener?.onProgress(newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            onWebLoadListener?.onTitle(title)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean = fileChooserCallback?.invoke(FileChooserCall(filePathCallback, fileChooserParams)) ?: false
    }

    private companion object {
        const val PORT_NAME = "BridgeNativePort"
        const val SCRIPT_NAME = "WebViewJavascriptBridge"

        // Page-side half: registerHandler/callHandler for scripts, _fromNative/_answer for native.
        val SHIM = """
            (function(){
              if (window.$SCRIPT_NAME) return;
              var handlers = {}, callbacks = {}, seq = 0;
              window.$SCRIPT_NAME = {
                registerHandler: function(name, fn){ handlers[name] = fn; },
                callHandler: function(name, data, cb){
                  var id = '';
                  if (cb) { id = 'js_' + (++seq); callbacks[id] = cb; }
                  $PORT_NAME.send(name, typeof data === 'string' ? data : JSON.stringify(data), id);
                },
                _fromNative: function(name, data, id){
                  var fn = handlers[name];
                  if (!fn) return;
                  fn(data, function(answer){
                    if (id) $PORT_NAME.answer(id, typeof answer === 'string' ? answer : JSON.stringify(answer));
                  });
                },
                _answer: function(id, data){
                  var cb = callbacks[id];
                  delete callbacks[id];
                  if (cb) cb(data);
                }
              };
              document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
            })();
        """.trimIndent()
    }
}
