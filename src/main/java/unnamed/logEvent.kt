/*
 * Forwards an analytics event name and parameter builder to trackEvent unchanged.
 */
package unnamed

import com.google.firebase.analytics.ParametersBuilder

fun logEvent(name: String, params: ParametersBuilder.() -> Unit = {}) = trackEvent(name, params)
