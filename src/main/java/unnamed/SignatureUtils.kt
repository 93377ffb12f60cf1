/*
 * Adds a signature to Glide request options, using the key that SignatureKeys.forType picks for
 * the given SignatureType.
 */
package unnamed

import com.bumptech.glide.request.RequestOptions

abstract class SignatureUtils {

    companion object {

        @JvmStatic
        fun toSignature(options: RequestOptions, type: SignatureType): RequestOptions {
            return options.signature(SignatureKeys.forType(type))
        }
    }
}
