/*
 * Lazy log message showing the result of sending an image.
 */
package pdb.app.chat

import io.getstream.result.Result

private class SendImageResultLog(private val result: Result<*>) : () -> String {
    override fun invoke(): String {
        return "sendImage result $result"
    }
}
