package unnamed

/** Billing setup finished with an error code that a later attempt may not repeat. */
class BillingRetryableException : Exception("Billing setup failed, retrying")
