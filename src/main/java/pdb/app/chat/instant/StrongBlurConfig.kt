/*
 * Image request setup adding a stronger blur, radius 10 with sampling 6, compared with
 * SoftBlurConfig's radius 4.
 */
package pdb.app.chat.instant

import unnamed.BlurEffect
import unnamed.ImageRequestConfig

internal object StrongBlurConfig : (ImageRequestConfig.Builder) -> Unit {
    override fun invoke(builder: ImageRequestConfig.Builder) {
        builder.effect(
            BlurEffect(
                radius = 10f,
                sampling = 6f,
            )
        )
    }
}
