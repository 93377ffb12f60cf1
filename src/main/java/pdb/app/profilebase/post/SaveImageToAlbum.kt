/*
 * Saves an image file to the device album under a timestamped name starting with PDB_. The
 * extension is chosen from the format read in the file's header rather than from its name.
 */
package pdb.app.profilebase.post

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.wording.R
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import unnamed.ImageTypes
import unnamed.ImageUtil

suspend fun saveImageToAlbum(
    file: File,
    fragment: PostCommentDetailFragment
) {
    val imageType = FileInputStream(file).use { DefaultImageHeaderParser().getType(it) }
    val fileExtension = ImageTypes.getFileExtension(imageType)
    // An empty extension stops the save and shows an error toast instead.
    if (fileExtension.isEmpty()) {
        val message = fragment.getString(R.string.image_save_to_album_error)
        AppToast.showErrorMessage(message)
        return
    }
    // Millisecond precision keeps names distinct for saves made within the same second.
    val filename = "PDB_" +
        SimpleDateFormat("yyyyMMdd_HH_mm_ss_SSS", Locale.ENGLISH).format(Date()) + fileExtension
    val context = fragment.requireContext()
    with(ImageUtil) {
        file.insertFromFile(
            context,
            filename,
            "PDB"
        )
    }
}
