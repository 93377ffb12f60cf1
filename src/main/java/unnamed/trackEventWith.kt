package unnamed

/**
 * Sends an analytics event carrying, under "value", what block returns (a BillingResult gives its
 * response code).
 */
fun trackEventWith(name: String, block: () -> Any?) {
    val value = block()
    Analytics.track(name) {
        when (value) {
            null, Unit -> Unit
            is com.android.billingclient.api.BillingResult -> putInt("code", value.responseCode)
            is Int -> putInt("value", value)
            else -> putString("value", value.toString())
        }
    }
}
