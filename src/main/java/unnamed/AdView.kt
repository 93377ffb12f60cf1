package unnamed

import pdb.app.ads.INativeAdView

/**
 * A native ad view of a feed slot; adPlaceHolder is the slot it fills.
 */
interface AdView : INativeAdView {
    var adPlaceHolder: AdPlaceholder?
}
