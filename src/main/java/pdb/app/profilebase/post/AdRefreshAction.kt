/*
 * Zero-argument callback that triggers a fresh ad load on each call.
 */
package pdb.app.profilebase.post

/** 广告加载动作 */
internal class AdRefreshAction(private val adLoader: AdViewCreator) : () -> Unit {
    override fun invoke() {
        adLoader.loadAd()
    }
}
