/*
 * Makes a fresh PostReplyImage ImageSignUploader per call; ReplyPostResourceViewModel passes it to
 * lazy.
 */
package pdb.app.profilebase.post

import unnamed.BizType
import unnamed.ImageSignUploader

object PostReplyImageFactory : () -> ImageSignUploader {
    override fun invoke(): ImageSignUploader {
        return ImageSignUploader(BizType.PostReplyImage)
    }
}
