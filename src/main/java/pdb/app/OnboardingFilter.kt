/*
 * Wraps a flow so each value is checked by OnboardingFilterCollector, which uses the user id and
 * activity to decide and may start onboarding.
 */
package pdb.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnboardingFilter(
    private val flow: Flow<Any?>,
    private val userId: String,
    private val activity: HomeActivity,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(OnboardingFilterCollector(collector, userId, activity))
    }
}
