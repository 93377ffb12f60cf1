/*
 * Reads the Long remote-config value chatReadMin, passing 5 as the default.
 */
package pdb.app.chat

import unnamed.RemoteConfigManager

object ReadMinThresholdProvider : () -> Long {
    override fun invoke(): Long {
        return RemoteConfigManager.getLong(
            "chatReadMin",
            5L
        )
    }
}
