package pdb.app.billing

import com.android.billingclient.api.d

object ProductDetailsFormatter : (d) -> CharSequence {
    /**
     * A null offer list prints as the text "null" followed by a newline.
     */
    override fun invoke(details: d) = "${details.d()?.joinToString(transform = ProductOfferFormatter)}\n"
}
