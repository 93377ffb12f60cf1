/*
 * Tracks a yes or no analytics event for the LGBTQ preference choice, then submits the option to
 * the preference view model.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.irl.Option

import unnamed.Analytics2

internal class LgbtqSelectHandler(private val perf: FeedsPagerFragmentPerf) : (Option) -> Unit {
    override fun invoke(it: Option) {
        // Any id other than exactly "yes" is tracked as a no.
        if (it.id == "yes") {
            Analytics2.trackEvent("meetLgbtqYesSelect")
        } else {
            Analytics2.trackEvent("meetLgbtqNoSelect")
        }
        perf.preferenceViewModel.submitLgbtqOption(it)
    }
}
