/*
 * Maps a DiscoverUIState to its bgImageModel, which may be null.
 */
package pdb.app.search.discover

import unnamed.DiscoverUIState

object ItemIdMapper : (DiscoverUIState) -> Any? {

    override fun invoke(value: DiscoverUIState): Any? = value.bgImageModel

}
