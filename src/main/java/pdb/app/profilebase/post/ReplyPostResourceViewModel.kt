/*
 * Post resource view model whose uploads go through a PostReplyImage uploader.
 */
package pdb.app.profilebase.post

import pdb.app.network.aws.AWSUploadFormDataV2

import unnamed.ImageSignUploader
import unnamed.UploadSource

class ReplyPostResourceViewModel : PostResourceViewModel<AWSUploadFormDataV2>() {

    val channel: ImageSignUploader by lazy(PostReplyImageFactory)

    /**
     * Reading channel here creates the lazy uploader while the model is constructed.
     */
    override val repository: UploadSource = channel
}
