package unnamed

/**
 * Upload permission signed by the server for one file (the form an upload must post).
 */
interface SignData
