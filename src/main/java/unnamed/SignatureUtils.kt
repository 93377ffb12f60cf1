package unnamed

abstract class SignatureUtils {

    companion object {

        /**
         * Returns the options with the type's signature key applied.
         */
        @JvmStatic
        fun toSignature(options: ImageRequestOptions, type: SignatureType): ImageRequestOptions {
            return options.signature(SignatureKeys.forType(type))
        }
    }
}
