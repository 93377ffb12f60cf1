package unnamed

import pdb.app.billing.PremiumItem
import pdb.app.wording.R as WordingR

/**
 * The paywall page shown when the server's config lists no premium benefits.
 */
fun defaultPremiumItems(): List<PremiumItem> = listOf(
    PremiumItem(
        id = "0",
        icon = "",
        content = AppContext.current().getString(WordingR.string.premium),
        description = AppContext.current().getString(WordingR.string.premium_unlock_features_desc),
    )
)
