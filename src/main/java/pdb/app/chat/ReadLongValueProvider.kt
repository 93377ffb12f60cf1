/*
 * Reads the remote-config max request sent count on every invoke.
 */
package pdb.app.chat

import unnamed.RemoteConfigManager

private object ReadLongValueProvider : () -> Long {
    override fun invoke(): Long {
        return RemoteConfigManager.getMaxRequestSentCount()
    }
}
