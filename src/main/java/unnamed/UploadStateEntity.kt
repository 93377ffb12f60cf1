/*
 * Holds an upload's status code with an optional error message.
 */
package unnamed

internal data class UploadStateEntity(
    val statusCode: Int,
    val errorMessage: String?
) {
    companion object
}
