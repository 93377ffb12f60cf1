// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk needs its native crash reporter and
// network initialisation, which cannot run here): the SDK object, its configuration, the consent
// (CMP) service and the utilities the app calls. No consent flow or debugger can be shown.
package com.applovin.sdk

import android.app.Activity
import android.content.Context
import android.util.TypedValue

class AppLovinCmpError(val code: Int, val message: String) {
    override fun toString(): String = "AppLovinCmpError(code=$code, message=$message)"
}

class AppLovinSdkConfiguration internal constructor() {
    enum class ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    /** Not known without the SDK's network initialisation. */
    val consentFlowUserGeography: ConsentFlowUserGeography = ConsentFlowUserGeography.UNKNOWN
}

class AppLovinCmpService internal constructor() {
    fun interface OnCompletedListener {
        fun onCompleted(error: AppLovinCmpError?)
    }

    fun hasSupportedCmp(): Boolean = false

    fun showCmpForExistingUser(activity: Activity, listener: OnCompletedListener) {
        listener.onCompleted(AppLovinCmpError(NOT_INTEGRATED, "No consent platform is integrated."))
    }

    companion object {
        const val NOT_INTEGRATED = 2
    }
}

class AppLovinSdk private constructor(val context: Context) {
    val configuration = AppLovinSdkConfiguration()
    val cmpService = AppLovinCmpService()

    /** The mediation debugger is part of the real SDK's UI and is not available. */
    fun showMediationDebugger() {}

    companion object {
        @Volatile
        private var sdk: AppLovinSdk? = null

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk =
            sdk ?: synchronized(this) { sdk ?: AppLovinSdk(context.applicationContext ?: context).also { sdk = it } }
    }
}

object AppLovinSdkUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
}
