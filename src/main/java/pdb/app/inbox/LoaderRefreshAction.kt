/*
 * Zero-argument action that refreshes the wrapped channel list loader when invoked.
 */
package pdb.app.inbox

import unnamed.ChannelListLoader

class LoaderRefreshAction(
    private val loader: ChannelListLoader
) : Function0<Unit> {
    override fun invoke() {
        loader.refresh()
    }
}
