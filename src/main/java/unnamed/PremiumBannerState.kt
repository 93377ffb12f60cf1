/*
 * Bundles what a premium upsell banner needs: the banner's content, which banner type to show and
 * how far from the top to place it. Equality, hash and text form are written out by hand over
 * these three values, so two states with the same data, type and margin compare equal.
 */
package unnamed

import androidx.compose.ui.unit.Dp
import pdb.app.repo.user.PremiumBannerData

class PremiumBannerState(
    val premiumBannerData: PremiumBannerData,
    val type: PremiumBannerType,
    val marginTop: Dp
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PremiumBannerState) return false

        if (premiumBannerData != other.premiumBannerData) return false
        if (type != other.type) return false
        if (marginTop != other.marginTop) return false

        return true
    }

    /**
     * Uses the same three properties as equals with the multiply-by-31 fold, which keeps the
     * hashes of equal states equal.
     */
    override fun hashCode(): Int {
        var result = premiumBannerData.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + marginTop.hashCode()
        return result
    }

    override fun toString(): String {
        return "PremiumBannerState(premiumBannerData=$premiumBannerData, type=$type, marginTop=$marginTop)"
    }
}
