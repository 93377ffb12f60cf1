package pdb.app.billing

import com.android.billingclient.api.d

object ProductOfferLineFormatter : (d.e) -> CharSequence {
    /**
     * Produces the same text as ProductOfferFormatter for any offer.
     */
    override fun invoke(offer: d.e) = "${offer.a()} + ${offer.b()}\n"
}
