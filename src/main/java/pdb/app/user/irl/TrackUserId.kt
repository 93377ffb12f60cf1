package pdb.app.user.irl

import android.os.Bundle

/**
 * 埋点参数
 * @property userId String
 * @constructor
 */
internal class TrackUserId(private val userId: String) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        // Replaces any "uid" value already in the bundle.
        bundle.putString("uid", userId)
    }
}
