package unnamed

import android.net.Uri
import pdb.app.network.aws.UploadSignedReqBody

/** A cropped image ready to upload: its file and the sign request (avatar or background, and its MIME type). */
data class UploadImageInfo(val uri: Uri, val uploadBody: UploadSignedReqBody)
