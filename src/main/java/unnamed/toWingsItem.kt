package unnamed

import pdb.app.billing.PremiumItem
import pdb.app.network.PremiumItemValue

/**
 * A benefit from the server's premium list as a paywall page, its icon tinted with tintColor.
 */
fun pdb.app.network.PremiumItem.toWingsItem(tintColor: Int): PremiumItem = PremiumItem(
    id = id,
    icon = image?.picURL.orEmpty(),
    content = title,
    description = description,
    freeCount = free?.countText(),
    premiumCount = premium?.countText(),
    tintColor = tintColor,
)

/**
 * A benefit from the server's "current" premium list, shown with its own icon colours.
 */
fun pdb.app.network.PremiumItem.toCurrentWingsItem(): PremiumItem = PremiumItem(
    id = id,
    icon = image?.picURL.orEmpty(),
    content = title,
    description = description,
    freeCount = free?.countText(),
    premiumCount = premium?.countText(),
)

/** Whole numbers lose their ".0"; anything else is shown as its text. */
internal fun PremiumItemValue.countText(): String {
    val n = number
    return if (n != null && n.toDouble() == Math.floor(n.toDouble())) n.toLong().toString() else value.toString()
}
