/*
 * Cold flow that maps each upstream result state to its translationOn flag; every collect call
 * starts a fresh upstream collection through CastsTranslationOnCollector.
 */
package pdb.app.profilebase.listdetail

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.profile.SubCategoryData
import unnamed.ResultState

class CastsTranslationOnFlow(
    private val upstream: Flow<ResultState<SubCategoryData>>
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        upstream.collect(CastsTranslationOnCollector(collector))
    }
}
