package pdb.app.chat

import unnamed.ChatFlags

private class SetErrorStateUpdate(private val cause: Throwable?) : (ChatFlags?) -> ChatFlags {

    override fun invoke(flags: ChatFlags?): ChatFlags {
        // With existing flags, error is true only for a non-null cause, and done is cleared.
        return flags?.copy(error = cause != null, done = false) ?: ChatFlags(false, true, false)
    }
}
