package unnamed

/** How a remote image is drawn: the effects applied to it after loading. */
class ImageRequestConfig private constructor(val effects: List<BlurEffect>) {

    class Builder {
        private val effects = mutableListOf<BlurEffect>()

        fun effect(effect: BlurEffect) = apply { effects += effect }

        fun build() = ImageRequestConfig(effects.toList())
    }
}

/** A blur of [radius] px, computed on the image scaled down by [sampling]. */
data class BlurEffect(val radius: Float, val sampling: Float)

/** Applies a blur [config] to this request. */
fun ImageRequestConfig.Builder.blurCompat(config: (ImageRequestConfig.Builder) -> Unit): ImageRequestConfig.Builder =
    apply { config(this) }
