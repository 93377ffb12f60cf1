package unnamed

import pdb.app.billing.PremiumItem

/**
 * A benefit from the server's premium list as a premium list entry.
 */
fun pdb.app.network.PremiumItem.toPremiumItem(): PremiumItem = toCurrentWingsItem()
