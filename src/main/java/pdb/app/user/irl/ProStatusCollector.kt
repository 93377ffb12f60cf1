/*
 * For each pro status, true sets an unlimited preload distance and false or null sets 0, then the
 * status is emitted.
 */
package pdb.app.user.irl

private class ProStatusCollector(private val viewModel: HomeFeedsViewModel) :
        (Boolean?) -> Unit {

    override fun invoke(b: Boolean?) {
        viewModel.setPreloadDistance(if (b == true) Int.MAX_VALUE else 0)
        viewModel.emitUpdate(ProStatusUpdate(b))
    }
}
