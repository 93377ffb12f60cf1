/*
 * Handles bus events. Only a ShowInAppRateEvent asks InAppRateSheet to show the rate sheet on the
 * fragment's parent fragment manager with the event's fromScene; any other event is ignored.
 */
package pdb.app.search.home

import pdb.app.common.rate.InAppRateSheet
import unnamed.BusEvent

class RateSheetHandler(
    private val fragment: HomeTrendingSearchFragment,
) : (BusEvent) -> Unit {

    override fun invoke(event: BusEvent) {
        if (event is InAppRateSheet.ShowInAppRateEvent) {
            val fragmentManager = fragment.parentFragmentManager
            InAppRateSheet.showIfNeeded(fragmentManager, event.fromScene)
        }
    }

}
