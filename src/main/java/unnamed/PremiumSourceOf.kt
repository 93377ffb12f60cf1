package unnamed

import pdb.app.billing.ByPremiumID
import pdb.app.billing.PremiumID
import pdb.app.billing.PremiumItem

/** The paywall source of a premium benefit row: the paywall opens on the benefit with this item's id. */
fun PremiumItem.toPremiumSource(): PremiumID = ByPremiumID(id)
