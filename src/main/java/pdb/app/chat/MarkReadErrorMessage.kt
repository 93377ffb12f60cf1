package pdb.app.chat

import io.getstream.result.Result as CallResult
import unnamed.CallResult

private class MarkReadErrorMessage(private val result: CallResult) : () -> String {
    override fun invoke(): String {
        // Falls back to a fixed message when the result has no error message.
        return result.error?.message ?: "mark chat read error"
    }
}
