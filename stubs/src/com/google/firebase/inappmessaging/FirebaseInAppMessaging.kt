// Stand-in for Firebase In-App Messaging (firebase-inappmessaging is not served): keeps the
// impression and click listeners and hands a displayed message to them.
package com.google.firebase.inappmessaging

import com.google.firebase.Firebase
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage

fun interface FirebaseInAppMessagingImpressionListener {
    fun impressionDetected(inAppMessage: InAppMessage)
}

fun interface FirebaseInAppMessagingClickListener {
    fun messageClicked(inAppMessage: InAppMessage, action: Action)
}

class FirebaseInAppMessaging private constructor() {
    private val impressionListeners = LinkedHashSet<FirebaseInAppMessagingImpressionListener>()
    private val clickListeners = LinkedHashSet<FirebaseInAppMessagingClickListener>()

    fun addImpressionListener(listener: FirebaseInAppMessagingImpressionListener) {
        synchronized(this) { impressionListeners.add(listener) }
    }

    fun removeImpressionListener(listener: FirebaseInAppMessagingImpressionListener) {
        synchronized(this) { impressionListeners.remove(listener) }
    }

    fun addClickListener(listener: FirebaseInAppMessagingClickListener) {
        synchronized(this) { clickListeners.add(listener) }
    }

    fun removeClickListener(listener: FirebaseInAppMessagingClickListener) {
        synchronized(this) { clickListeners.remove(listener) }
    }

    /** Reports that [message] was shown. */
    fun onImpression(message: InAppMessage) {
        synchronized(this) { impressionListeners.toList() }.forEach { it.impressionDetected(message) }
    }

    /** Reports that [action] of [message] was clicked. */
    fun onClick(message: InAppMessage, action: Action) {
        synchronized(this) { clickListeners.toList() }.forEach { it.messageClicked(message, action) }
    }

    companion object {
        private val shared by lazy { FirebaseInAppMessaging() }

        /**
         * Unlike the real getInstance, which looks the instance up from the default FirebaseApp
         * and throws when that app is not initialized, this one needs no FirebaseApp.
         */
        @JvmStatic
        fun getInstance(): FirebaseInAppMessaging = shared
    }
}

val Firebase.inAppMessaging: FirebaseInAppMessaging
    get() = FirebaseInAppMessaging.getInstance()
