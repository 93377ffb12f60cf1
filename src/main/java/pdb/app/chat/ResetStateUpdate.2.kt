/*
 * Sets done on existing flags and keeps their other fields. Null input builds ChatFlags(false,
 * false, true).
 */
package pdb.app.chat

import unnamed.ChatFlags

private object ChatFlagsResetStateUpdate : (ChatFlags?) -> ChatFlags {
    override fun invoke(flags: ChatFlags?): ChatFlags {
        return flags?.copy(done = true) ?: ChatFlags(false, false, true)
    }
}
