package pdb.app.ads

/**
 * A view showing a native ad; destroy frees the ad when the list that holds the view goes away.
 */
interface INativeAdView {
    fun destroy()
}
