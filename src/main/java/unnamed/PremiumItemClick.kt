/*
 * Click handler bound to one PremiumItem that passes it to the optional callback; a null callback
 * makes the click a no-op.
 */
package unnamed

import pdb.app.billing.PremiumItem

internal class PremiumItemClick(
    private val onPremiumItemClick: ((PremiumItem) -> Unit)?,
    private val item: PremiumItem
) : () -> Unit {

    override fun invoke() {
        onPremiumItemClick?.invoke(item)
    }
}
