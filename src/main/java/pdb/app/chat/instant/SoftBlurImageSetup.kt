/*
 * Applies SoftBlurConfig to an image request builder through the blurCompat helper.
 */
package pdb.app.chat.instant

import unnamed.ImageRequestConfig
import unnamed.blurCompat

private object SoftBlurImageSetup : (ImageRequestConfig.Builder) -> Unit {
    override fun invoke(builder: ImageRequestConfig.Builder) {
        builder.blurCompat(SoftBlurConfig)
    }
}
