/*
 * Click handler that logs a plane-click event and then opens the plane screen.
 */
package pdb.app.user.irl.soul

import pdb.app.common.web.PDBHybirdActivity
import unnamed.Analytics3

class OpenPlaneAction(private val fragment: SoulPagerFragment) : () -> Unit {
    override fun invoke() {
        Analytics3.countEvent("connectSoulPlaneClick")
        // requireContext() throws if the fragment is no longer attached when this runs.
        PDBHybirdActivity.launchPlane(fragment.requireContext())
    }
}
