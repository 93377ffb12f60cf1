package unnamed

/** Marks a login request body; [toJsonBody] turns it into the JSON the auth endpoints take. */
interface ReqBodyBase
