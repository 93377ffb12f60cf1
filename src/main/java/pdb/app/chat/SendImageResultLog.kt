package pdb.app.chat

import io.getstream.result.Result as CallResult

/**
 * Defers formatting the result's string form until the logger invokes this.
 */
private class SendImageResultLog(private val result: CallResult<*>) : () -> String {
    override fun invoke(): String {
        return "sendImage result $result"
    }
}
