package unnamed

/** Marks a class sent as a JSON request body. */
interface ReqBody
