/*
 * Wraps a collector of nullable Booleans so that it can consume result states, emitting each
 * state's translationOn, or null when the state holds no result.
 */
package pdb.app.profilebase.listdetail

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.profile.SubCategoryData
import unnamed.ResultState

class ProfilesTranslationOnCollector(
    private val collector: FlowCollector<Boolean?>
) : FlowCollector<ResultState<SubCategoryData>> {
    override suspend fun emit(value: ResultState<SubCategoryData>) {
        collector.emit(value.result?.translationOn)
    }
}
