/*
 * A Parcelable crop outcome holding the type, image URI, and upload-done and error flags, both
 * false by default.
 */
package pdb.app.user.setting

import android.net.Uri
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class CropResult(val type: Int, val uri: Uri, val uploadDone: Boolean = false, val isError: Boolean = false) : Parcelable
