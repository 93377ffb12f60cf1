/*
 * Click handler whose only action is calling showLoading on the coins view model.
 */
package unnamed

import pdb.app.user.coins.CoinsEngageViewModel

internal class RefreshClick(private val viewModel: CoinsEngageViewModel) : () -> Unit {

    override fun invoke() {
        viewModel.showLoading()
    }
}
