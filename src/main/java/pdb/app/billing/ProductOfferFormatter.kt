package pdb.app.billing

import com.android.billingclient.api.d

object ProductOfferFormatter : (d.e) -> CharSequence {
    /**
     * Each offer's text ends with a newline, before the join separator.
     */
    override fun invoke(offer: d.e) = "${offer.a()} + ${offer.b()}\n"
}
