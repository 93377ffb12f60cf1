/*
 * Passes an OnboardingConfigs downstream only when it has at least one page. A value of another
 * type fails the cast.
 */
package pdb.app

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.onboarding.api.OnboardingConfigs

class OnboardingPagesFilter(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val config = value as OnboardingConfigs
        if (config.pages.isNotEmpty()) {
            downstream.emit(value)
        }
    }
}
