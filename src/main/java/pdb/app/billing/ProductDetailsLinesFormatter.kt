package pdb.app.billing

import com.android.billingclient.api.d

object ProductDetailsLinesFormatter : (d) -> CharSequence {
    /**
     * A null offer list yields "null" plus a newline, the same as ProductDetailsFormatter.
     */
    override fun invoke(details: d) = "${details.d()?.joinToString(transform = ProductOfferLineFormatter)}\n"
}
