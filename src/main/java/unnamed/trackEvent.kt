package unnamed

import com.google.firebase.Firebase
import com.google.firebase.analytics.ParametersBuilder
import com.google.firebase.analytics.analytics
import com.google.firebase.analytics.logEvent

/**
 * Sends an analytics event with the parameters that params adds.
 */
fun trackEvent(name: String, params: ParametersBuilder.() -> Unit = {}) {
    Firebase.analytics.logEvent(name, params)
}
