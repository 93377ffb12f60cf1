package unnamed

/** A Play Billing call that failed with [responseCode] (Int.MIN_VALUE when nothing came back). */
class BillingException(val responseCode: Int, message: String?) : Exception(message)
