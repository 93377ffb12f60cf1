/*
 * Collector adapter that receives result states and passes each one's translationOn value
 * downstream, emitting null whenever the result is missing.
 */
package pdb.app.profilebase.listdetail

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.profile.SubCategoryData
import unnamed.ResultState

class CrewsTranslationOnCollector(
    private val collector: FlowCollector<Boolean?>
) : FlowCollector<ResultState<SubCategoryData>> {
    override suspend fun emit(value: ResultState<SubCategoryData>) {
        collector.emit(value.result?.translationOn)
    }
}
