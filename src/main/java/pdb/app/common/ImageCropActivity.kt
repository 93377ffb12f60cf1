/*
 * Crop screen built on uCrop's crop view. onCreate reads the source and output URIs, a circle flag
 * and an aspect ratio from intent extras, then configures the overlay and image view and wires the
 * confirm and cancel buttons. Confirm runs cropAndSaveImage as JPEG at quality 85, and the
 * callback routes to onCropSucceeded or onCropFailed, which subclasses may override. The default
 * handlers set result code 1010 with the URI or 1011 with the error, then finish.
 */
package pdb.app.common

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.yalantis.ucrop.callback.BitmapCropCallback
import pdb.app.base.ui.BaseActivity
import pdb.app.common.databinding.ActivityImageCropBinding
import unnamed.Logger
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.reportError
import unnamed.setDimmedEnabled

open class ImageCropActivity : BaseActivity(), View.OnClickListener {

    companion object

    private lateinit var binding: ActivityImageCropBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImageCropBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvConfirm.setText(getString(pdb.app.wording.R.string.common_confirm))

        val isCircle = intent.getBooleanExtra("isCircle", false)
        val sourceContent = intent.getParcelableExtra<Uri>("sourceUri")
        // With no source there is nothing to crop, so the activity closes at once without setting
        // a result.
        if (sourceContent == null) {
            Logger.w("Crop", "unable to crop a empty content")
            finish()
            return
        }
        // This may be null, and it is passed unchecked as the output URI of setImageUri.
        val savedUri = intent.getParcelableExtra<Uri>("savedUri")
        // The ratio defaults to 1 (square) when the extra is absent. It is applied to both the
        // overlay and the crop view.
        val ratio = intent.getFloatExtra("aspectRatio", 1f)

        binding.cropView.cropImageView.setImageURI(sourceContent)
        binding.cropView.overlayView.let {
            it.setShowCropFrame(false)
            it.setCircleDimmedLayer(isCircle)
            it.setTargetAspectRatio(ratio)
            it.setCropFrameColor(getColorCompat(pdb.app.base.R.color.solid_white_85))
            it.setShowCropGrid(false)
            it.setCropFrameStrokeWidth(1.dpToPx(this))
        }
        binding.cropView.cropImageView.targetAspectRatio = ratio
        binding.cropView.cropImageView.setImageUri(sourceContent, savedUri)

        binding.tvConfirm.clipToRoundedOutlineDp(4)
        binding.tvConfirm.setOnClickListener(this)
        binding.tvCancel.setOnClickListener(this)

        binding.tvConfirm.setDimmedEnabled(true)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCancel -> finish()
            R.id.tvConfirm -> cropImage()
        }
    }

    fun cropImage() {
        // Loading is cleared only on failure, because the default success path finishes the
        // activity.
        binding.tvConfirm.setLoading(true)
        binding.cropView.cropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 85, object : BitmapCropCallback {
            override fun onBitmapCropped(resultUri: Uri, imageWidth: Int, imageHeight: Int) {
                onCropSucceeded(resultUri)
            }

            override fun onCropFailure(throwable: Throwable) {
                binding.tvConfirm.setLoading(false)
                onCropFailed(throwable)
            }
        })
    }

    open fun onCropFailed(throwable: Throwable) {
        reportError(throwable)
        setErrorResult(throwable)
        finish()
    }

    open fun onCropSucceeded(resultUri: Uri) {
        setResultUri(resultUri)
        finish()
    }

    fun setResultUri(uri: Uri) {
        // 1010 and 1011 are custom codes rather than RESULT_OK, so callers must compare against
        // these exact values.
        setResult(1010, Intent().putExtra("result_uri", uri))
    }

    fun setErrorResult(error: Throwable) {
        setResult(1011, Intent().putExtra("result_error", error))
    }
}
