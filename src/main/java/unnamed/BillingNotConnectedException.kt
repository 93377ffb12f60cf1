package unnamed

/** The billing client is not connected to Google Play (yet); a retry may connect it. */
class BillingNotConnectedException : Exception("Billing client not connected")
