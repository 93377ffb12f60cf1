/*
 * Lazy log message naming the id of an image being sent.
 */
package pdb.app.chat

private class SendImageLog(private val id: String) : () -> String {
    override fun invoke(): String {
        return "sendImage $id"
    }
}
