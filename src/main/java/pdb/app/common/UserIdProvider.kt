/*
 * Supplies the stored user id, or an empty string when none is saved.
 */
package pdb.app.common

import unnamed.AppPreferences

internal object UserIdProvider : () -> String by {
    AppPreferences.getString("user_id") ?: ""
}
