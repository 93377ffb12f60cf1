/*
 * Builds an image-picking request for the Activity Result API. When
 * PhotoPickerSupport.isAvailable() is true it uses the system photo picker; otherwise it uses an
 * openable ACTION_GET_CONTENT request for images. parseResult checks availability again to decide
 * how to read the returned intent. A result other than RESULT_OK yields null.
 */
package pdb.app.base.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import unnamed.PhotoPickerSupport
import unnamed.applyTo

class PickImages(
    private val maxPickNum: Int = 1
) : ActivityResultContract<Unit, List<Uri>?>() {

    override fun createIntent(context: Context, input: Unit): Intent {
        if (PhotoPickerSupport.isAvailable()) {
            return Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                // The limit extra is added only for more than one image. The ACTION_GET_CONTENT
                // path ignores maxPickNum and returns at most one URI.
                if (maxPickNum > 1) putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxPickNum)
                type = "image/*"
            }
        } else {
            return Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*")
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri>? {
        // On the picker path an OK result with no data gives an empty list, as does a multi-pick
        // with no clipData; on the other path missing data gives null.
        return if (PhotoPickerSupport.isAvailable()) {
            (if (resultCode == Activity.RESULT_OK) intent else null)?.let { pickIntent ->
                mutableListOf<Uri>().apply {
                    // Single selection returns data, multiple selection returns clip data
                    if (maxPickNum == 1) pickIntent.data?.let(::add)
                    else pickIntent.clipData?.let {
                        for (index in 0 until it.itemCount) add(
                            it.getItemAt(index).uri
                        )
                    }
                }
            }
        } else {
            (if (resultCode == Activity.RESULT_OK) intent else null)?.data?.let { uri ->
                listOf(uri)
            }
        }
    }
}
