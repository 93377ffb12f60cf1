/*
 * Crops an image and hands the result to UserProfileSettingViewModel as a cover image or avatar
 * upload. newInstance packs the source and destination URIs, aspect ratio, circle mask, crop type
 * and flags into arguments. onViewCreated reads them into fields, loads the source into the uCrop
 * view (asking for a media read permission on SecurityException) and calls setupOverlay.
 * setupOverlay styles the overlay, subscribes once per view to the upload state, and detects GIF
 * or animated WebP input, which swaps the crop view for a plain preview. Confirm either crops a
 * still image or copies an animated one, and both paths end in uploadCropped, which builds the
 * request from cropType and imageType.
 */
package pdb.app.user.setting

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.TransformImageView
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.ui.BaseActivity
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.R
import pdb.app.common.databinding.ActivityImageCropBinding
import pdb.app.network.aws.UploadSignedReqBody
import pdb.app.wording.R as WordingR
import unnamed.Analytics3
import unnamed.CacheType
import unnamed.DensityUtils
import unnamed.GlideHolder
import unnamed.ImageUtil
import unnamed.Logger3
import unnamed.UploadImageInfo
import unnamed.ViewBindingProperty
import unnamed.asColdFlow
import kotlinx.coroutines.Dispatchers
import unnamed.captureBitmap
import unnamed.clipToRoundedOutlineDp
import unnamed.colorOf
import unnamed.firstFlow
import unnamed.ImageTypes
import unnamed.cacheType
import unnamed.logErrors
import unnamed.onCompletionFlow
import unnamed.randomUuid
import unnamed.setDimmedEnabled
import unnamed.withArgs

class CropUploadFragment : BaseUserFragment<UserProfileSettingViewModel>(R.layout.activity_image_crop, UserProfileSettingViewModel::class.java, true), View.OnClickListener {

    companion object {
        /**
         * type selects the upload target: 1 is the cover image, 2 is the avatar, and any other
         * value closes the page without uploading. The keys written here must match the ones read
         * in onViewCreated and setupOverlay, including "OnBoarding".
         */
        fun newInstance(
            sourceUri: Uri,
            savedUri: Uri,
            aspectRatio: Float = 1f,
            isCircle: Boolean = false,
            type: Int,
            immersiveMode: Boolean = false,
            fromOnboarding: Boolean = false
        ): Fragment {
            return CropUploadFragment()
                .withArgs {
                    putParcelable("sourceUri", sourceUri)
                    putParcelable("savedUri", savedUri)
                    putFloat("aspectRatio", aspectRatio)
                    putBoolean("isCircle", isCircle)
                    putBoolean("immersiveMode", immersiveMode)
                    putInt("type", type)
                    putBoolean("OnBoarding", fromOnboarding)
                }
        }
    }

    /**
     * These fields are filled in onViewCreated so that onClick and the permission callback can
     * reuse them later. Until then they hold their defaults, and onClick returns early while the
     * URIs are null.
     */
    private var isCircle = false

    private var sourceUri: Uri? = null
    private var savedUri: Uri? = null

    /**
     * Set in onViewCreated so that onDestroyView can detach the transform listener without going
     * through the binding delegate.
     */
    private var cachedBinding: ActivityImageCropBinding? = null

    /**
     * Binds to the StateLayout's content view when the root is one, and falls back to the root
     * itself if that layout has no content view.
     */
    private val binding: ActivityImageCropBinding by ViewBindingProperty { fragment ->
        val binding: ActivityImageCropBinding
        val rootView = fragment.requireView()
        if (rootView is StateLayout) {
            val contentView = rootView.findContentView() ?: fragment.requireView()
            binding = ActivityImageCropBinding.bind(contentView)
        } else {
            binding = ActivityImageCropBinding.bind(fragment.requireView())
        }
        return@ViewBindingProperty binding
    }

    /**
     * Defaults to 1 (cover image) when the argument is absent.
     */
    private var cropType: Int = 1

    private var immersiveMode = false

    /**
     * Set by the type probe in setupOverlay. It stays UNKNOWN until the probe finishes or if
     * detection fails; in that case createCropRequest still chooses by gifView visibility.
     */
    private var imageType: ImageType = ImageType.UNKNOWN

    private var aspectRatio = 1f

    /**
     * Guards the avatarFlow subscription. setupOverlay can run twice for one view, once from
     * onViewCreated and again from the permission callback, and only the first run subscribes.
     */
    private var uploadObserved = false

    /**
     * Resetting uploadObserved lets the next view created for this fragment subscribe again. The
     * listener is cleared because its callbacks touch the binding.
     */
    override fun onDestroyView() {
        uploadObserved = false
        cachedBinding?.cropView?.cropImageView?.setTransformImageListener(null)
        super.onDestroyView()
    }

    override fun onNavBarChanged(height: Int) {
        super.onNavBarChanged(height)
        // Padding follows the navigation bar only in immersive mode and only while a view exists,
        // since the binding needs requireView.
        if (immersiveMode && view != null) {
            binding.root.updatePadding(bottom = height)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCancel -> closePage()
            R.id.tvConfirm -> {
                // A visible gifView means the input is animated, so the source is copied unchanged
                // instead of cropped. If either URI is missing, the click does nothing.
                if (binding.cropView.gifView.isVisible) {
                    val source = sourceUri ?: return
                    val dest = savedUri ?: return
                    saveCroppedImage(source, dest)
                } else {
                    cropAndSave()
                }
            }
        }
    }

    /**
     * Registered as a field initializer so it exists before the fragment starts. On grant, the
     * source is loaded again, with a new upload cache file as output if savedUri is null, and then
     * setupOverlay runs again; uploadObserved keeps that second run from subscribing twice. A
     * denial leaves the screen unchanged.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // Retry init since we now have permission
            val source = sourceUri ?: return@registerForActivityResult
            val temp = Uri.fromFile(Cache.newFile(Cache.Type.UPLOAD, randomUuid()))
            binding.cropView.cropImageView.setImageUri(source, savedUri ?: temp)
            val dest = savedUri ?: return@registerForActivityResult
            setupOverlay(isCircle, source, dest, aspectRatio)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.root.setBackgroundColor(colorOf(pdb.app.base.R.color.solid_white_00))
        binding.tvConfirm.text = getString(WordingR.string.common_confirm)

        // A missing source logs a warning and closes the page before any view is configured.
        val isCircle = requireArguments().getBoolean("isCircle", false)
        val sourceUri = requireArguments().getParcelable<Uri>("sourceUri") ?: run {
            Logger3.w("Crop", "unable to crop a empty content")
            closePage()
            return
        }
        this.immersiveMode = requireArguments().getBoolean("immersiveMode", false)

        this.cropType = requireArguments().getInt("type", 1)
        val savedUri = requireArguments().getParcelable<Uri>("savedUri") ?: return
        val aspectRatio = requireArguments().getFloat("aspectRatio", 1f)

        // Applies the current nav bar height once; later changes arrive through onNavBarChanged.
        if (immersiveMode) {
            (activity as? BaseActivity)?.navBarHeight?.value?.let { height ->
                binding.root.updatePadding(bottom = height)
            }
        }

        this.isCircle = isCircle
        this.sourceUri = sourceUri
        this.savedUri = savedUri
        this.aspectRatio = aspectRatio
        this.cachedBinding = binding

        // Caps the width and height of uCrop's cropped output at 1080 pixels each.
        binding.cropView.cropImageView.setMaxResultImageSizeX(1080)
        binding.cropView.cropImageView.setMaxResultImageSizeY(1080)
        // The listener is attached before setImageUri so that the load result of this call reaches
        // onLoadComplete or onLoadFailure.
        binding.cropView.cropImageView.setTransformImageListener(transformListener)
        try {
            // Try to init directly
            val tempUri = Uri.fromFile(Cache.newFile(Cache.Type.UPLOAD, randomUuid()))
            binding.cropView.cropImageView.setImageUri(sourceUri, savedUri)
            binding.tvConfirm.setDimmedEnabled(true)
        } catch (e: SecurityException) {
            // API 33 and above ask for READ_MEDIA_IMAGES; older versions ask for
            // READ_EXTERNAL_STORAGE.
            val permission = if (Build.VERSION.SDK_INT >= 33) {
                "android.permission.READ_MEDIA_IMAGES"
            } else {
                "android.permission.READ_EXTERNAL_STORAGE"
            }
            val has = ContextCompat.checkSelfPermission(requireContext(), permission)
            if (has == PackageManager.PERMISSION_GRANTED) {
                binding.tvConfirm.setDimmedEnabled(false)
                AppToast.showCommonError()
                return
            } else {
                permissionLauncher.launch(permission)
            }
        }
        // Runs even while the permission request is pending, so the overlay, buttons and type
        // detection are ready; the permission callback repeats this call.
        setupOverlay(isCircle, sourceUri, savedUri, aspectRatio)
    }

    /**
     * The same aspectRatio goes to both the overlay and the image view so that the visible frame
     * and the image's crop bounds agree.
     */
    private fun setupOverlay(isCircle: Boolean, uri: Uri, savedUri: Uri, aspectRatio: Float) {
        binding.cropView.overlayView.run {
            setShowCropFrame(false)
            setCircleDimmedLayer(isCircle)
            setTargetAspectRatio(aspectRatio)
            setCropFrameColor(colorOf(pdb.app.base.R.color.solid_white_85))
            setShowCropGrid(false)
            setCropFrameStrokeWidth(DensityUtils.dpToPx(1, requireContext()))
        }
        binding.cropView.cropImageView.targetAspectRatio = aspectRatio
        binding.tvConfirm.clipToRoundedOutlineDp(4)
        binding.tvConfirm.setOnClickListener(this)
        binding.tvCancel.setOnClickListener(this)
        binding.tvConfirm.setDimmedEnabled(true)
        val observeUpload = !uploadObserved
        uploadObserved = true
        // react to the upload result, once per view
        if (observeUpload) launch {
            // Reacts to the upload state. A finished, successful upload logs the onboarding event
            // if "OnBoarding" was set, clears avatarState and closes the page. A finished failed
            // upload stops the Confirm spinner so the user can retry. Nothing happens once the
            // lifecycle is DESTROYED.
            val upload = viewModel.avatarFlow.asColdFlow()
            upload
                .onCompletionFlow {
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@onCompletionFlow
                    if (it?.uploadDone == true) {
                        if (!it.isError) {
                            if (arguments?.getBoolean("OnBoarding") == true) {
                                Analytics3.logEvent("changePhoto_v2")
                            }
                            viewModel.avatarState.value = null
                            closePage()
                        } else {
                            binding.tvConfirm.setLoading(false)
                        }
                    }
                }
                .logErrors()
                .firstFlow()
        }
        // Detects the format from the URI. GIF and ANIMATED_WEBP go straight to the preview, plain
        // WEBP is decoded again to check for animation, and other types stay in the crop view. An
        // unrecognised type shows a toast and leaves the crop view active. Any exception is only
        // logged.
        launch {
            try {
                val type = ImageTypes.getImageType(uri, requireContext(), uri)
                if (type == null) {
                    AppToast.showErrorMessage(getString(pdb.app.wording.R.string.image_unknown_type))
                    return@launch
                }
                imageType = type
                if (imageType == ImageType.GIF || imageType == ImageType.ANIMATED_WEBP) {
                    loadGifPreview(uri)
                } else if (imageType == ImageType.WEBP) {
                    // Loads through Glide on the IO dispatcher with a 1 by 1 target, only to
                    // inspect the decoded drawable. For example, a WebpDrawable with frameCount 3
                    // counts as animated, and one with frameCount 1 does not.
                    val isAnimated = withContext(Dispatchers.IO) {
                        val drawable = GlideHolder.with(this@CropUploadFragment)
                            .load(uri)
                            .cacheType(CacheType.Temp)
                            .submit(1, 1)
                            .get()
                        drawable is GifDrawable || drawable is WebpDrawable && drawable.frameCount > 1
                    }
                    if (isAnimated) {
                        loadGifPreview(uri)
                    }
                }
            } catch (t: Throwable) {
                Logger3.error("Base", t)
            }
        }
    }

    /**
     * Hides and disables the crop view so that animated images are never cropped. The preview is a
     * square as wide as the screen, 1080 by 1080 on a 1080-pixel-wide display, with the image
     * fit-centered inside it.
     */
    private fun loadGifPreview(uri: Uri) {
        binding.cropView.gifView.isVisible = true
        binding.cropView.cropImageView.apply {
            isVisible = false
            isEnabled = false
            setRotateEnabled(false)
            setScaleEnabled(false)
        }
        binding.cropView.gifView.updateLayoutParams<FrameLayout.LayoutParams> {
            this.width = resources.displayMetrics.widthPixels
            this.height = width
            this.gravity = Gravity.CENTER
        }
        GlideHolder.with(this).asGif().load(uri).cacheType(CacheType.Temp).fitCenter().into(binding.cropView.gifView)
    }

    /**
     * Writes a JPEG at quality 80 through uCrop and uploads the written URI on success. The
     * spinner set here stays on until the upload state or a failure path clears it.
     */
    private fun cropAndSave() {
        binding.tvConfirm.setLoading(true)
        val cropView = binding.cropView
        cropView.cropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 80, object : BitmapCropCallback {
            // uCrop 2.2.0 reports the result's size only (no offsets).
            override fun onBitmapCropped(uri: Uri, width: Int, height: Int) {
                uploadCropped(uri)
            }

            // With no view, this only logs and toasts, because the fallback below reads the crop
            // and overlay views.
            override fun onCropFailure(t: Throwable) {
                if (view == null || lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    onSaveError(t)
                    return
                }
                launch {
                    try {
                        val view = cropView.cropImageView
                        // fall back to cutting the crop frame out of the displayed image
                        val viewBitmap = view.captureBitmap()
                        val cropRect = cropView.overlayView.cropViewRect
                        val scale = viewBitmap.width.toFloat() / view.measuredWidth
                        val cropBitmap = Bitmap.createBitmap(
                            viewBitmap,
                            (cropRect.left * scale).toInt(),
                            (cropRect.top * scale).toInt(),
                            (cropRect.width() * scale).toInt(),
                            (cropRect.height() * scale).toInt(),
                        )
                        // The full capture is recycled once the crop has been copied out of it;
                        // cropBitmap is recycled only after compression finishes.
                        viewBitmap.recycle()
                        withContext(Dispatchers.IO) {
                            // Quality depends on the frame's width in view pixels: a width of 500
                            // gives 80, and 400 or less gives 100.
                            val quality = if (cropRect.width() > 400f) 80 else 100
                            savedUri!!.toFile().outputStream().use { out ->
                                cropBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                            }
                        }
                        cropBitmap.recycle()
                        // Uploads savedUri, the file this fallback has just written.
                        uploadCropped(savedUri!!)
                    } catch (t: Throwable) {
                        Logger3.error("Base", t)
                        binding.tvConfirm.setLoading(false)
                        onSaveError(t)
                    }
                }
            }
        })
    }

    /**
     * Handles animated input. copyAndCompressIfNeeded writes the source into saveToUri and reports
     * success. The completion handler clears the spinner only when the coroutine ends with an
     * error or is cancelled; after a successful copy, the upload state clears it.
     */
    private fun saveCroppedImage(uri: Uri, saveToUri: Uri) {
        launch {
            binding.tvConfirm.setLoading(true)
            val context = requireContext()
            if (ImageUtil.copyAndCompressIfNeeded(context, uri, saveToUri)) {
                uploadCropped(saveToUri)
            } else {
                binding.tvConfirm.setLoading(false)
                AppToast.showCommonError()
            }
        }.invokeOnCompletion { error ->
            error?.let {
                binding.tvConfirm.setLoading(false)
            }
        }
    }

    /**
     * Finishes the host when it is a CropUploadActivity; otherwise pops this fragment from the
     * parent back stack.
     */
    private fun closePage() {
        val fragment = this@CropUploadFragment
        if (fragment.activity is CropUploadActivity) {
            fragment.activity?.finish()
        } else {
            fragment.parentFragmentManager.popBackStack()
        }
    }

    private fun onSaveError(throwable: Throwable) {
        Logger3.error("Crop", throwable)
        AppToast.showCommonError()
    }

    /**
     * Skipped once the view is gone, since createCropRequest reads the binding. A null request
     * also skips the upload.
     */
    private fun uploadCropped(uri: Uri) {
        if (view == null) {
            return
        }
        when (cropType) {
            1 -> viewModel.updateCoverImage(createCropRequest(uri) ?: return)
            2 -> viewModel.updateAvatar(createCropRequest(uri) ?: return)
            else -> closePage()
        }
    }

    /**
     * Chooses the upload body from cropType and the preview state. For example, cropType 2 with a
     * visible gifView and imageType ANIMATED_WEBP gives getAvatarWebp, while a still crop gives
     * getAvatar. Every animated type other than GIF, including a WEBP found animated by the frame
     * check, gets the Webp variant.
     */
    private fun createCropRequest(uri: Uri): UploadImageInfo? {
        return when (cropType) {
            1 -> {
                if (binding.cropView.gifView.isVisible) {
                    if (imageType == ImageType.GIF) {
                        UploadImageInfo(uri, UploadSignedReqBody.getBackgroundGif())
                    } else {
                        UploadImageInfo(uri, UploadSignedReqBody.getBackgroundWebp())
                    }
                } else {
                    UploadImageInfo(uri, UploadSignedReqBody.getBackground())
                }
            }
            2 -> {
                if (binding.cropView.gifView.isVisible) {
                    if (imageType == ImageType.GIF) {
                        UploadImageInfo(uri, UploadSignedReqBody.getAvatarGif())
                    } else {
                        UploadImageInfo(uri, UploadSignedReqBody.getAvatarWebp())
                    }
                } else {
                    UploadImageInfo(uri, UploadSignedReqBody.getAvatar())
                }
            }
            else -> null
        }
    }

    /**
     * onLoadComplete hides the loading view, while a failed load only shows an error and logs it.
     * Rotation and scale changes need no handling.
     */
    private val transformListener = object : TransformImageView.TransformImageListener {
        override fun onLoadComplete() {
            binding.loadingView.isVisible = false
        }

        override fun onLoadFailure(e: Exception) {
            AppToast.showCommonError()
            Logger3.error("Crop", e)
        }

        override fun onRotate(currentAngle: Float) {

        }

        override fun onScale(currentScale: Float) {

        }
    }
}
