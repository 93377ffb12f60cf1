/*
 * Renders each emitted profile result: the status view shows the load state, and a non-null
 * profile is also bound into the fragment's views.
 */
package pdb.app.user.profile

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.profile.ProfileData
import unnamed.ResultState

private class ProfileDataCollector(
    private val fragment: ProfileDetailFragment
) : FlowCollector<ResultState<ProfileData?>> {
    override suspend fun emit(value: ResultState<ProfileData?>) {
        fragment.binding.statusView.render(value.state)
        value.result?.also {
            fragment.binding.apply {
                // The last argument is true only when fromServer is exactly true, so a null value
                // is passed as false.
                fragment.bindProfile(it, this, it.fromServer == true)
            }
        }
    }
}
