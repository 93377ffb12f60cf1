/*
 * Lazily gives the error message of a Stream result, or a fixed fallback text.
 */
package pdb.app.chat

import io.getstream.result.Result

private class MarkReadErrorMessage(private val result: Result<*>) : () -> String {
    override fun invoke(): String {
        return result.errorOrNull()?.message ?: "mark chat read error"
    }
}
