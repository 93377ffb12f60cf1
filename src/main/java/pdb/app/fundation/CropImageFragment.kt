/*
 * Shows an image from sourceUri for cropping and writes the result to savedUri, then passes a
 * CropResult to the callback and closes itself. onViewCreated reads the arguments, loads the image
 * into the uCrop view and calls setupOverlay, which starts checkImageType. If the image turns out
 * to be animated, showGifPreview swaps the crop view for a plain preview. On confirm, a visible
 * preview means the file is copied through saveCropToUri; otherwise cropAndSave crops it, with a
 * snapshot-based fallback when uCrop fails. Both paths end in deliverResult.
 */
package pdb.app.fundation

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.TransformImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import java.io.FileOutputStream
import pdb.app.base.R as BaseR
import pdb.app.base.common.Cache
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseFragment
import pdb.app.base.wigets.StateLayout
import pdb.app.common.R
import pdb.app.common.databinding.ActivityImageCropBinding
import pdb.app.wording.R as WordingR
import unnamed.AppLogger
import unnamed.CacheType
import unnamed.GlideHolder
import unnamed.ImageUtil
import unnamed.ViewBindingProperty
import unnamed.cacheType
import unnamed.captureBitmap
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.ImageTypes.getImageType
import unnamed.popSelf
import unnamed.randomUuid
import unnamed.setDimmedEnabled
import unnamed.withArgs

class CropImageFragment : BaseFragment<CropImageViewModel>(
    R.layout.activity_image_crop,
    CropImageViewModel::class.java,
    true
), View.OnClickListener {
    /**
     * Parcelable result passed to the callback; metadata is never set in this fragment, so it
     * stays null.
     */
    @Parcelize
    data class CropResult(
        val uri: Uri,
        val imageType: ImageHeaderParser.ImageType,
        val metadata: String? = null
    ) : Parcelable

    companion object CropImageFactory {
        /**
         * The callback is stored in a field, not in the argument bundle. The bundle keys written
         * here are the same ones onViewCreated reads back, and type falls back to 2 when it is
         * missing.
         */
        fun newInstance(
            sourceUri: Uri,
            savedUri: Uri,
            aspectRatio: Float,
            type: Int,
            callback: ((CropResult) -> Unit)?,
            immersiveMode: Boolean
        ): Fragment {
            return CropImageFragment().apply {
                setResultCallback(callback)
            }.withArgs {
                putParcelable("sourceUri", sourceUri)
                putParcelable("savedUri", savedUri)
                putFloat("aspectRatio", aspectRatio)
                putBoolean("immersiveMode", immersiveMode)
                putInt("type", type)
            }
        }
    }

    /**
     * When the fragment root is a StateLayout, the binding is made on its inner content view, or
     * on the root if it has none. Every access goes through requireView, so it must only be used
     * while a view exists.
     */
    private val binding: ActivityImageCropBinding by ViewBindingProperty { fragment: Fragment ->
        val contentView = fragment.requireView()
        if (contentView is StateLayout) {
            val wrap = contentView.findContentView() ?: fragment.requireView()
            ActivityImageCropBinding.bind(wrap)
        } else {
            ActivityImageCropBinding.bind(fragment.requireView())
        }
    }

    private var resultCallback: ((CropResult) -> Unit)? = null

    /**
     * Set only once onViewCreated gets past its early returns, so onDestroyView can detach the
     * transform listener only when one was attached.
     */
    private var boundBinding: ActivityImageCropBinding? = null
    private var immersiveMode = false
    private var sourceUri: Uri? = null
    private var savedUri: Uri? = null

    // 1 shows a circular dimmed layer
    private var cropType = 2
    private var imageType = ImageHeaderParser.ImageType.UNKNOWN
    private var aspectRatio = 1f

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        onPermissionResult(it)
    }

    /**
     * Only load events matter here; rotate and scale callbacks are ignored.
     */
    private val transformListener = object : TransformImageView.TransformImageListener {
        override fun onRotate(currentAngle: Float) {
        }

        override fun onScale(currentScale: Float) {
        }

        override fun onLoadComplete() {
            binding.loadingView.isVisible = false
        }

        override fun onLoadFailure(e: Exception) {
            AppToast.showCommonError()
            AppLogger.e("Crop", e)
        }
    }

    /**
     * Runs after the storage permission prompt. If it is granted, the image is loaded again and
     * the overlay set up again; if it is denied, nothing happens and the screen stays empty.
     */
    private fun onPermissionResult(it: Boolean) {
        if (it) {
            val source = sourceUri ?: return
            binding.cropView.cropImageView.setImageUri(source, savedUri)
            val circleDimmed = cropType == 1
            setupOverlay(circleDimmed, source, savedUri ?: return, aspectRatio)
        }
    }

    /**
     * In immersive mode the bottom padding follows the navigation bar inset. The view check is
     * needed because binding calls requireView.
     */
    override fun onNavBarChanged(bottomInset: Int) {
        super.onNavBarChanged(bottomInset)
        if (immersiveMode && view != null) {
            binding.root.let {
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, bottomInset)
            }
        }
    }

    /**
     * Turns off uCrop gestures and hides the crop view. The preview is shown as a square as wide
     * as the screen, and Glide loads it as a drawable so animation is kept. Once this has run,
     * onClick and deliverResult treat the image as animated.
     */
    private fun showGifPreview(imageUri: Uri) {
        binding.cropView.cropImageView.isEnabled = false
        binding.cropView.cropImageView.setRotateEnabled(false)
        binding.cropView.cropImageView.setScaleEnabled(false)
        binding.cropView.cropImageView.isVisible = false
        binding.cropView.gifView.isVisible = true
        binding.cropView.gifView.updateLayoutParams<FrameLayout.LayoutParams> {
            width = resources.displayMetrics.widthPixels
            height = width
            gravity = Gravity.CENTER
        }
        GlideHolder.with(this).asDrawable()
            .load(imageUri)
            .cacheType(CacheType.Temp)
            .fitCenter()
            .into(binding.cropView.gifView)
    }

    private fun cropAndSave() {
        binding.tvConfirm.setLoading(true)
        val cropView = binding.cropView
        // uCrop crops the current frame into the output Uri given to setImageUri, as JPEG at
        // quality 80, limited to the 1080 maximum set in onViewCreated.
        cropView.cropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 80, object : BitmapCropCallback {
            override fun onBitmapCropped(resultUri: Uri, imageWidth: Int, imageHeight: Int) {
                deliverResult(resultUri)
            }

            override fun onCropFailure(t: Throwable) {
                // With no view or a destroyed lifecycle, the fallback cannot read views, so the
                // error is only reported.
                if (view == null || lifecycle.currentState === Lifecycle.State.DESTROYED) {
                    reportCropError(t)
                    return
                }
                // Fall back to cutting the crop area out of a snapshot of the view
                launchTask {
                    try {
                        val origin = cropView.cropImageView.captureBitmap()
                        val cropRect = cropView.overlayView.cropViewRect
                        // The ratio maps view coordinates to snapshot pixels. For example, a 1080
                        // px snapshot of a 360 px wide view gives 3, so a crop rect starting at
                        // left 20 turns into x 60.
                        val ratio = origin.width.toFloat() / cropView.cropImageView.measuredWidth.toFloat()
                        val resultBitmap = Bitmap.createBitmap(
                            origin,
                            (cropRect.left * ratio).toInt(),
                            (cropRect.top * ratio).toInt(),
                            (cropRect.width() * ratio).toInt(),
                            (cropRect.height() * ratio).toInt()
                        )
                        origin.recycle()
                        withContext(Dispatchers.IO) {
                            // The crop width is measured in view pixels. Above 400 the JPEG is
                            // saved at quality 80; smaller crops are saved at 100.
                            val quality = if (cropRect.width() > 400f) 80 else 100
                            FileOutputStream(savedUri!!.toFile()).use { output ->
                                resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
                            }
                        }
                        resultBitmap.recycle()
                        deliverResult(savedUri!!)
                    } catch (t: Throwable) {
                        AppLogger.e("Base", t)
                        binding.tvConfirm.setLoading(false)
                        reportCropError(t)
                    }
                }
            }
        })
    }

    private fun reportCropError(t: Throwable) {
        AppLogger.e("Crop", t)
        AppToast.showCommonError()
    }

    /**
     * Picks the reported type from the path taken. A hidden preview means uCrop wrote a JPEG. A
     * visible preview with any type other than GIF (animated or plain-but-animated WebP) is
     * reported as WEBP. A GIF stays GIF. Returns without calling back if the view is already gone.
     */
    private fun deliverResult(uri: Uri) {
        view ?: return
        val type = when {
            !binding.cropView.gifView.isVisible -> ImageHeaderParser.ImageType.JPEG
            imageType != ImageHeaderParser.ImageType.GIF -> ImageHeaderParser.ImageType.WEBP
            else -> ImageHeaderParser.ImageType.GIF
        }
        resultCallback?.invoke(CropResult(uri, type))
        popSelf()
    }

    fun setResultCallback(callback: ((CropResult) -> Unit)?) {
        this.resultCallback = callback
    }

    /**
     * The overlay and the image view both get the same aspect ratio so the frame and the image
     * bounds match. The confirm and cancel clicks are wired here, which means they are never set
     * if onViewCreated returned early.
     */
    private fun setupOverlay(circleDimmed: Boolean, uri: Uri, savedUri: Uri, aspectRatio: Float) {
        val overlayView = binding.cropView.overlayView
        overlayView.setShowCropFrame(false)
        overlayView.setCircleDimmedLayer(circleDimmed)
        overlayView.setTargetAspectRatio(aspectRatio)
        overlayView.setCropFrameColor(getColorCompat(BaseR.color.solid_white_85))
        overlayView.setShowCropGrid(false)
        overlayView.setCropFrameStrokeWidth(1.dpToPx(requireContext()))
        // The image view and the overlay both use the requested aspectRatio.
        binding.cropView.cropImageView.setTargetAspectRatio(aspectRatio)
        binding.tvConfirm.clipToRoundedOutlineDp(4)
        binding.tvConfirm.setOnClickListener(this@CropImageFragment)
        binding.tvCancel.setOnClickListener(this@CropImageFragment)
        binding.tvConfirm.setDimmedEnabled(true)
        launchTask {
            checkImageType(uri)
        }
    }

    /**
     * Returns before the view change if the type is unknown; the image then stays in the crop
     * view. Any exception is only logged, which also leaves the crop view in place.
     */
    private suspend fun checkImageType(imageUri: Uri) {
        try {
            val type = getImageType(imageUri, requireContext(), imageUri)
            if (type == null) {
                AppToast.showErrorMessage(getString(WordingR.string.image_unknown_type))
                return
            }
            imageType = type
            if (imageType == ImageHeaderParser.ImageType.GIF || imageType == ImageHeaderParser.ImageType.ANIMATED_WEBP) {
                showGifPreview(imageUri)
            } else if (imageType == ImageHeaderParser.ImageType.WEBP) {
                val animated = withContext(Dispatchers.IO) {
                    // A plain WEBP header can still hide an animation, so Glide decodes a 1x1
                    // instance on IO, because get() blocks. The image counts as animated if that
                    // gives a GifDrawable, or a WebpDrawable with more than one frame.
                    val thumb = GlideHolder.with(this@CropImageFragment).load(imageUri).cacheType(CacheType.Temp).submit(1, 1).get()
                    thumb is GifDrawable || thumb is WebpDrawable && thumb.frameCount > 1
                }
                if (animated) {
                    showGifPreview(imageUri)
                }
            }
        } catch (t: Throwable) {
            AppLogger.e("Base", t)
        }
    }

    /**
     * The copy result decides the outcome. True delivers saveToUri. False clears the loading state
     * and shows an error. A non-null completion cause, meaning an exception or cancellation, also
     * clears the loading state.
     */
    private fun saveCropToUri(uri: Uri, saveToUri: Uri) {
        launchTask {
            binding.tvConfirm.setLoading(true)
            if (ImageUtil.copyAndCompressIfNeeded(requireContext(), uri, saveToUri)) {
                deliverResult(saveToUri)
            } else {
                binding.tvConfirm.setLoading(false)
                AppToast.showCommonError()
            }
        }.invokeOnCompletion {
            if (it != null) {
                binding.tvConfirm.setLoading(false)
            }
        }
    }

    /**
     * Cancel pops the back stack without calling the callback. Confirm copies the file when the
     * animated preview is shown, and crops otherwise.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCancel -> {
                parentFragmentManager.popBackStack()
            }

            R.id.tvConfirm -> {
                if (binding.cropView.gifView.isVisible) {
                    saveCropToUri(sourceUri ?: return, savedUri ?: return)
                } else {
                    cropAndSave()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the callback so the caller is no longer referenced after destruction.
        this.resultCallback = null
    }

    override fun onDestroyView() {
        boundBinding?.cropView?.cropImageView?.setTransformImageListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.setBackgroundColor(getColorCompat(BaseR.color.solid_white_00))
        binding.tvConfirm.text = getString(WordingR.string.common_confirm)
        // Without a source there is nothing to load, so the fragment leaves the back stack at
        // once.
        val sourceUri = requireArguments().getParcelable<Uri>("sourceUri")
        if (sourceUri == null) {
            AppLogger.w("Crop", "unable to crop a empty content")
            parentFragmentManager.popBackStack()
            return
        }
        immersiveMode = requireArguments().getBoolean("immersiveMode")
        cropType = requireArguments().getInt("type", 2)
        val savedUri = requireArguments().getParcelable<Uri>("savedUri")
        if (savedUri == null) {
            return
        }
        val aspectRatio = requireArguments().getFloat("aspectRatio", 1f)
        if (immersiveMode) {
            (activity as? BaseActivity)?.navBarHeight?.value?.let { height ->
                binding.root.let {
                    it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, height)
                }
            }
        }
        this.sourceUri = sourceUri
        this.savedUri = savedUri
        this.aspectRatio = aspectRatio
        boundBinding = binding
        // The uCrop output is limited to 1080×1080 px.
        binding.cropView.cropImageView.setMaxResultImageSizeX(1080)
        binding.cropView.cropImageView.setMaxResultImageSizeY(1080)
        binding.cropView.cropImageView.setTransformImageListener(transformListener)
        try {
            // Loading a Uri without read access throws SecurityException. The permission to ask
            // for depends on the API level: READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE
            // below.
            binding.cropView.cropImageView.setImageUri(sourceUri, savedUri)
            binding.tvConfirm.setDimmedEnabled(true)
        } catch (e: SecurityException) {
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }
            // If the permission is already granted, asking again cannot help, so confirm is
            // dimmed, an error is shown, and setup stops.
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                binding.tvConfirm.setDimmedEnabled(false)
                AppToast.showCommonError()
                return
            }
            // After the request is launched, execution goes on to setupOverlay below;
            // onPermissionResult loads the image again once the permission is granted.
            permissionLauncher.launch(permission)
        }
        val circleDimmed = cropType == 1
        setupOverlay(circleDimmed, sourceUri, savedUri, aspectRatio)
    }
}
