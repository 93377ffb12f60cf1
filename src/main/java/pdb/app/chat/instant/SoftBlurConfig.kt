/*
 * Image request setup adding a lighter blur, radius 4 with sampling 6, compared with
 * StrongBlurConfig's radius 10.
 */
package pdb.app.chat.instant

import unnamed.BlurEffect
import unnamed.ImageRequestConfig

internal object SoftBlurConfig : (ImageRequestConfig.Builder) -> Unit {
    override fun invoke(builder: ImageRequestConfig.Builder) {
        builder.effect(
            BlurEffect(
                radius = 4f,
                sampling = 6f,
            )
        )
    }
}
