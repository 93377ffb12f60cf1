/*
 * Records an analytics event for a gender preference choice, then passes the chosen option to the
 * preference view model.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.irl.Option

import unnamed.Analytics2

internal class GenderPreferenceSelectHandler(private val perf: FeedsPagerFragmentPerf) : (Option) -> Unit {
    override fun invoke(it: Option) {
        Analytics2.trackEvent("meetGenderPreferenceSelect")
        perf.preferenceViewModelOf().selectGender(it)
    }
}
