/*
 * Test screen for a JavaScript bridge: it loads a bundled HTML page into a BridgeWebView, calls
 * the page's functionInJs handler once at setup and again on each button tap, and registers a
 * native toast handler that the page can call. Each call carries a fresh random UUID so that
 * repeated replies can be told apart, and every reply is shown as a success toast.
 */
package pdb.app.common.web

import android.content.Context
import android.os.Bundle
import com.smallbuer.jsbridge.core.BridgeWebView
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.ui.BaseActivity
import pdb.app.common.R
import pdb.app.common.databinding.ActivityTestWebBridgeBinding
import com.smallbuer.jsbridge.core.BridgeCallback
import com.smallbuer.jsbridge.core.BridgeMessageHandler
import unnamed.randomUuid

class WebBridgeTestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_web_bridge)
        setupBridge()
    }

    private fun setupBridge() {
        // setContentView has already inflated the layout, so the binding only binds to the
        // existing root and must run after it.
        val b = ActivityTestWebBridgeBinding.bind(findViewById(R.id.root))
        val v = findViewById<BridgeWebView>(R.id.bridgeWebview).apply {

            loadUrl(pageUrl)
            // 初始化调用js的方法
            callHandler("functionInJs", "初始传参 ${randomUuid()}") {
                AppToast.showSuccessMessage(it)
            }

        }

        b.nativeCallJS.setOnClickListener {
            v.callHandler("functionInJs", "我是原生传递的参数 ${randomUuid()}") { result ->
                AppToast.showSuccessMessage(result)
            }
        }

        b.openBaidu.setOnClickListener {
            v.loadUrl("https://www.baidu.com")
        }

        v.registerHandler("toast", ToastBridgeHandler())
    }

    class ToastBridgeHandler : BridgeMessageHandler() {
        override fun handle(context: Context?, data: String?, callback: BridgeCallback?) {
            // Replies to the page before showing its data; null data shows an empty toast.
            callback?.reply("Call from native ${randomUuid()}")
            AppToast.showSuccessMessage(data ?: "")
        }
    }

    private val pageUrl = "file:///android_asset/demo.html"
}
