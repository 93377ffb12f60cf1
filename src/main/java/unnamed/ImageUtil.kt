/*
 * Image helpers that re-encode picked images, publish streams or files to the shared Pictures
 * collection, and read image dimensions, rotation and format. saveImageToFile reads EXIF, decodes
 * with an optional sample size, writes a JPEG and then rewrites EXIF on the result. If decoding
 * fails it falls back to a raw copy or a Glide disk-cache copy. Publishing follows a fixed order:
 * insertImageIntoMediaStore creates the row, openOutputStream opens it, the bytes are copied, and
 * finishMediaEntry makes the entry visible. Size helpers try a bounds-only decode, then EXIF tags,
 * then a full decode, and swap width and height for 90 or 270 degree rotation.
 */
package unnamed

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.core.net.toFile
import androidx.core.net.toUri
import com.bumptech.glide.signature.ObjectKey
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.common.glide.PdbDiskCacheFactory

object ImageUtil {

    /**
     * Name of the public Pictures directory; it is the root for RELATIVE_PATH on API 29+ and for
     * the created folder below API 29.
     */
    val PICTURES_DIRECTORY: String = Environment.DIRECTORY_PICTURES

    /**
     * Carries the file chosen below API 29 out of insertImageIntoMediaStore so finishMediaEntry
     * can record its SIZE; on API 29+ it stays null.
     */
    class OutputFileHolder(
        var file: File? = null,
    )

    /**
     * Opens srcUri up to three times, because each pass consumes its stream: first for EXIF, then
     * for decode and compress, then for a raw copy if compressing failed. The orientation and
     * decoded size are held in locals so the second IO block can write them into targetFile's
     * EXIF.
     */
    suspend fun saveImageToFile(context: Context, srcUri: Uri, targetFile: File) {
        var orientation: String? = null
        var targetWidth: Int? = null
        var targetHeight: Int? = null
        var outputLength: Long = 0
        withContext(Dispatchers.IO) {
            // downscale factor for large images, null when no downscaling is needed
            val dynamicResize: Float? = context.contentResolver.openInputStream(srcUri)?.use {
                try {
                    val exif =
                        @Suppress("DEPRECATION") androidx.exifinterface.media.ExifInterface(it)
                    orientation = exif.getAttribute(
                        androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION
                    )
                    val w = exif.getAttributeInt(
                        androidx.exifinterface.media.ExifInterface.TAG_IMAGE_WIDTH, 0
                    )
                    val h = exif.getAttributeInt(
                        androidx.exifinterface.media.ExifInterface.TAG_IMAGE_LENGTH, 0
                    )
                    // Downscales only when both sides exceed 2000; for example, 4000x3000 gives
                    // min(2.0, 1.5) = 1.5. A 3000x1500 image is left at full size.
                    if (w > 2000 && h > 2000) {
                        min(w / 2000.0f, h / 2000.0f)
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    Logger3.logThrowable("PostDecodeOption", e)
                    null
                }
            }
            val output: Boolean = context.contentResolver.openInputStream(srcUri)?.use {
                try {
                    val options = BitmapFactory.Options().apply {
                        inJustDecodeBounds = false
                        val scaleFactor = dynamicResize ?: 1.0f
                        // Rounds the factor up and never goes below 1. For example, 1.5 becomes
                        // inSampleSize 2, which halves each side when decoding.
                        inSampleSize = max(ceil(scaleFactor).toInt(), 1)
                    }
                    // A null decode (unsupported or corrupt data) makes this pass return false,
                    // which triggers the fallback copy below.
                    val decoded = BitmapFactory.decodeStream(it, null, options) ?: return@use false
                    // Encodes to an in-memory JPEG at quality 85 first, so targetFile is opened
                    // only after compression has succeeded.
                    val bytes = ByteArrayOutputStream().also {
                        decoded.compress(Bitmap.CompressFormat.JPEG, 85, it)
                    }.toByteArray()
                    FileOutputStream(targetFile).use {
                        it.write(bytes)
                        it.flush()
                    }
                    // These are set only on the compress path. After a fallback copy they stay
                    // null, so the EXIF step keeps the copied file's own size tags.
                    targetWidth = decoded.width
                    targetHeight = decoded.height
                    outputLength = targetFile.length()
                    return@use true
                } catch (e: Throwable) {
                    Logger3.logThrowable("PostCompress", e)
                    return@use false
                }
            } ?: false
            // fallback, do not transform
            if (!output) {
                // The disk-cache copy runs only when the resolver returns a null stream. The cache
                // key pairs srcUri with the post-image cache type.
                context.contentResolver.openInputStream(srcUri)?.use { inputStream ->
                    FileOutputStream(targetFile).use { outputStream ->
                        outputLength = StreamCopier.copy(inputStream, outputStream)
                    }
                } ?: PdbDiskCacheFactory.getCacheFile(
                    PdbDiskCacheFactory.createKey(ObjectKey(srcUri), GlideCacheTypeKey.postImageKey)
                )?.let {
                    // try copy from cached
                    FileCopier.copyFile(it, targetFile, true)
                }
            }
        }
        // update exif
        withContext(Dispatchers.IO) {
            // runCatching swallows any EXIF failure, for example when targetFile is not a format
            // ExifInterface can write, so the saved image is kept either way.
            runCatching {
                @Suppress("DEPRECATION") val exif =
                    androidx.exifinterface.media.ExifInterface(targetFile)
                targetWidth?.let {
                    exif.setAttribute(
                        androidx.exifinterface.media.ExifInterface.TAG_IMAGE_WIDTH, it.toString()
                    )
                    exif.setAttribute(
                        androidx.exifinterface.media.ExifInterface.TAG_IMAGE_LENGTH,
                        targetHeight.toString()
                    )
                }
                // The decoded bitmap is not rotated, so the source orientation tag is copied back
                // to keep the result displaying the same way.
                orientation?.let {
                    exif.setAttribute(
                        androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, it
                    )
                }
                // Blanks camera make, model and timestamp and zeroes the GPS position on every
                // saved file, whichever path wrote it.
                exif.setAttribute(androidx.exifinterface.media.ExifInterface.TAG_MODEL, "")
                exif.setAttribute(
                    androidx.exifinterface.media.ExifInterface.TAG_DATETIME, null
                )
                exif.setAttribute(androidx.exifinterface.media.ExifInterface.TAG_MAKE, "")
                exif.setLatLong(0.0, 0.0)
                exif.saveAttributes()
            }
        }
    }

    /**
     * Copies srcUri into the file behind dstUri, which must be a file Uri because toFile is used.
     * No re-encoding happens here. It returns true when the destination ends at least as long as
     * the count StreamCopier.copy reported.
     */
    suspend fun copyAndCompressIfNeeded(
        context: Context,
        srcUri: Uri,
        dstUri: Uri,
        cacheType: GlideCacheTypeKey = GlideCacheTypeKey.postImageKey,
    ): Boolean {
        val dstFile = dstUri.toFile()
        var outputLength = 0L
        // The destination stream stays open for the whole call, including while the cache copy
        // writes to the same file.
        dstFile.outputStream().use { dstStream ->
            withContext(Dispatchers.IO) {
                context.contentResolver.openInputStream(srcUri)?.use { srcStream ->
                    outputLength = StreamCopier.copy(srcStream, dstStream)
                }
            }
            // A file shorter than the reported count is treated as an incomplete copy and is
            // overwritten from the Glide disk cache when a cached entry exists for srcUri.
            if (dstFile.length() < outputLength) {
                withContext(Dispatchers.IO) {
                    PdbDiskCacheFactory.getCacheFile(
                        PdbDiskCacheFactory.createKey(ObjectKey(srcUri), cacheType)
                    )?.let {
                        FileCopier.copyFile(it, dstFile, true)
                    }
                }
            }
            // If the resolver gave no stream, outputLength stays 0 and this check is true.
            return dstFile.length() >= outputLength
        }
    }

    /**
     * Builds and inserts the MediaStore row for fileName, optionally under the Pictures subfolder
     * pathSuffix. It returns the new content Uri, or null when the insert or the folder creation
     * fails.
     */
    private fun insertImageIntoMediaStore(
        contentResolver: ContentResolver,
        fileName: String,
        pathSuffix: String?,
        outputFileHolder: OutputFileHolder?,
    ): Uri? {
        val content = ContentValues()
        val mimeType = getMimeTypeFromExtension(fileName)
        if (mimeType != null) {
            content.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        }
        // MediaStore date columns are in seconds, hence the division of the millisecond clock.
        val now = System.currentTimeMillis() / 1000
        content.put(MediaStore.Images.Media.DATE_ADDED, now)
        content.put(MediaStore.Images.Media.DATE_MODIFIED, now)
        val external: Uri
        // API 29+ uses scoped storage columns. Older versions need a real path in DATA and a
        // unique file name chosen here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val relativePath = if (pathSuffix != null) {
                PICTURES_DIRECTORY + "/" + pathSuffix  // API 29
            } else {
                PICTURES_DIRECTORY  // API 29
            }
            content.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)  // API 29
            content.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)  // API 29
            // Keeps the row pending, hidden from other apps, until finishMediaEntry clears the
            // flag after the bytes are written.
            content.put(MediaStore.MediaColumns.IS_PENDING, 1)  // API 29
            external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)  // API 29
        } else {
            val directoryIdentify = Environment.getExternalStoragePublicDirectory(PICTURES_DIRECTORY)
            val directory = if (pathSuffix != null) {
                File(directoryIdentify, pathSuffix)
            } else {
                directoryIdentify
            }
            // Below API 29 the target folder must exist on disk before a path inside it can be
            // inserted.
            if (!directory.exists() && !directory.mkdirs()) {
                Logger3.error("ImageUtil", "save: error: can't create Pictures directory")
                return null
            }
            // avoid name conflict
            var file = File(directory, fileName)
            val pureFileName = FileCopier.fileBaseName(file)
            val extension = FileCopier.fileExtension(file)
            var i = 1
            // Appends a counter until the path is unused. For example, photo.jpg, then
            // photo(1).jpg, then photo(2).jpg. The extension comes from FileCopier and is added
            // after the dot.
            while (queryMediaUriByPath(contentResolver, file.absolutePath) != null) {
                file = File(directory, "$pureFileName($i).$extension")
                i += 1
            }
            content.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.name)
            val filePath = file.absolutePath
            Logger3.info("ImageUtil", "save file: $filePath")
            content.put(MediaStore.Images.ImageColumns.DATA, filePath)
            // Records the final, possibly renamed file for the SIZE update in finishMediaEntry.
            outputFileHolder?.file = file
            external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        return contentResolver.insert(external, content)
    }

    /**
     * Reports whether a path is already taken below API 29, either as a readable file on disk or
     * as a MediaStore row whose DATA equals the path. On API 29+ it always returns null, so no
     * name is ever reported as taken.
     */
    private fun queryMediaUriByPath(contentResolver: ContentResolver, filePath: String): Uri? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null
        }
        // A readable file that exists is reported as a file Uri without querying MediaStore.
        val externalUri = File(filePath).let {
            if (it.canRead() && it.exists()) {
                Logger3.info("ImageUtil", "query: path: $filePath exists")
                it.toUri()
            } else {
                val ext = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                // Only the first matching row is used; its _ID is appended to the images content
                // Uri.
                val cursor = contentResolver.query(
                    ext,
                    arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA),
                    MediaStore.MediaColumns.DATA + " == ?",
                    arrayOf(filePath),
                    null
                )
                cursor?.use { c ->
                    if (c.moveToNext()) {
                        val id = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                        val uri = ContentUris.withAppendedId(ext, id)
                        Logger3.info("ImageUtil", "query: path: $filePath exists uri: $uri")
                        uri
                    } else {
                        null
                    }
                }
            }
        }
        return if (externalUri == null) {
            null  // 不存在于媒体数据库中
        } else {
            externalUri
        }
    }

    /**
     * Converts only FileNotFoundException into a null result; other exceptions from the resolver
     * propagate to the caller.
     */
    private fun openOutputStream(contentUri: Uri, contentResolver: ContentResolver): OutputStream? {
        return try {
            contentResolver.openOutputStream(contentUri)
        } catch (e: FileNotFoundException) {
            Logger3.error("ImageUtil", "save: open stream error: $e")
            null
        }
    }

    /**
     * Publishes the written entry. On API 29+ this clears IS_PENDING. Below that, it stores the
     * file size when known and asks the media scanner to index the Uri.
     */
    private fun finishMediaEntry(
        uri: Uri,
        context: Context,
        contentResolver: ContentResolver,
        outputFile: File?,
    ) {
        val updateContent = ContentValues()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            updateContent.put(MediaStore.MediaColumns.IS_PENDING, 0)  // API 29
            contentResolver.update(uri, updateContent, null, null)
        } else {
            if (outputFile != null) updateContent.put(MediaStore.MediaColumns.SIZE, outputFile.length())
            contentResolver.update(uri, updateContent, null, null)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        }
    }

    /**
     * Writes the receiver stream into a new MediaStore image and returns its Uri, or null if the
     * row or its output stream cannot be created. The receiver stream is closed by this call.
     */
    @Suppress("Recycle")
    fun InputStream.writeStreamToMediaStore(
        context: Context,
        fileName: String,
        pathSuffix: String?,
    ): Uri? {
        val contentResolver = context.contentResolver
        val outputFileHolder = OutputFileHolder()
        val contentUri = insertImageIntoMediaStore(contentResolver, fileName, pathSuffix, outputFileHolder)
        if (contentUri == null) {
            Logger3.warn("ImageUtil", "insert: error: uri == null")
            return null
        }
        // On this early return the row inserted above is left as it is.
        val outputStream = openOutputStream(contentUri, contentResolver) ?: return null
        outputStream.use {
            this.use { input ->
                input.copyTo(outputStream)
                // finishMediaEntry runs only after copyTo has returned, and while both streams are
                // still open.
                finishMediaEntry(contentUri, context, contentResolver, outputFileHolder.file)
            }
        }
        return contentUri
    }

    /**
     * Publishes this file's bytes under fileName, in the optional Pictures subfolder. A missing or
     * unreadable file returns null before any MediaStore row is created.
     */
    @Throws(FileNotFoundException::class)
    fun File.insertFromFile(context: Context, fileName: String, subDirectoryName: String?): Uri? {
        if (!canRead() || !exists()) {
            Logger3.warn("ImageUtil", "check: read file error: $this")
            return null
        }
        inputStream().use {
            return it.writeStreamToMediaStore(context, fileName, subDirectoryName)
        }
    }

    /**
     * Reads only the image header. outMimeType is null when the data cannot be decoded, which
     * gives an empty string.
     */
    fun getMimeSubtype(path: String): String {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val type = options.outMimeType
        Log.d("ImageUtil", "getImageTypeWithMime: type1 = $type")
        // Strips the six-character "image/" prefix. For example, "image/webp" gives "webp".
        val type2 = if (TextUtils.isEmpty(type)) "" else type.substring(6)
        Log.d("ImageUtil", "getImageTypeWithMime: type2 = $type2")
        return type2
    }

    /**
     * Matches case-insensitively on the file suffix. An unknown extension yields null, and the
     * MIME_TYPE column is then left unset.
     */
    fun getMimeTypeFromExtension(fileName: String): String? {
        val lowerFileName = fileName.lowercase(Locale.ROOT)
        return when {
            lowerFileName.endsWith(".png") -> "image/png"
            lowerFileName.endsWith(".jpg") || lowerFileName.endsWith(".jpeg") -> "image/jpeg"
            lowerFileName.endsWith(".webp") -> "image/webp"
            lowerFileName.endsWith(".gif") -> "image/gif"
            else -> null
        }
    }

    /**
     * Converts the EXIF orientation of the image behind imageUri into clockwise degrees. A missing
     * stream, a read failure, and mirrored or missing orientations all give 0.
     */
    fun getExifRotationFromUri(context: Context, imageUri: Uri): Int {
        try {
            val stream = context.contentResolver.openInputStream(imageUri) ?: return 0  // no inputStream
            stream.use {
                val exifInterface = ExifInterface(it)
                val orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                )
                // Only the three pure rotation values map to degrees; flip and transpose
                // orientations fall to 0.
                return when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Same mapping as getExifRotationFromUri, but read from a file path. A null or unreadable path
     * ends in the catch and returns 0.
     */
    fun getExifRotation(imagePath: String?): Int {
        try {
            val exifInterface = ExifInterface(imagePath)
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )
            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Returns [width, height] as displayed after EXIF rotation. File Uris go through
     * getImageSizeFromPath, and http(s) Uris return [-1, -1] without any reading.
     */
    fun getImageSizeFromUri(context: Context, uri: Uri): IntArray {
        if (uri.isFileUri()) {
            val imagePath = uri.toFile().absolutePath
            return getImageSizeFromPath(imagePath)
        }
        // Remote images are not fetched here; callers receive -1 for both sides.
        if (uri.isHttpUri()) {
            return intArrayOf(-1, -1)
        }
        var imageHeight: Int
        var imageWidth: Int
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        try {
            val stream = context.contentResolver.openInputStream(uri)
            stream?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A failed bounds decode leaves -1 in both outputs, which selects the EXIF fallback below.
        imageHeight = options.outHeight
        imageWidth = options.outWidth
        // Missing EXIF size tags default to 1. Such a value is kept, because the full decode below
        // only runs for values at or below zero.
        if (imageHeight == -1 || imageWidth == -1) {
            try {
                context.contentResolver.openInputStream(uri)?.use {
                    val exifInterface = ExifInterface(it)
                    imageHeight = exifInterface.getAttributeInt(
                        ExifInterface.TAG_IMAGE_LENGTH, 1
                    )
                    imageWidth = exifInterface.getAttributeInt(
                        ExifInterface.TAG_IMAGE_WIDTH, 1
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The last resort decodes the whole bitmap just to read its size, then recycles it at once
        // to release the pixel memory.
        if (imageWidth <= 0 || imageHeight <= 0) {
            try {
            context.contentResolver.openInputStream(uri)?.use { stream ->
                val bitmap = BitmapFactory.decodeStream(stream)
                if (bitmap != null) {
                    imageWidth = bitmap.width
                    imageHeight = bitmap.height
                    try {
                        if (!bitmap.isRecycled) {
                            bitmap.recycle()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Swaps the sides for quarter turns. For example, a 4000x3000 image tagged 90 degrees
        // returns [3000, 4000].
        val exifRotation = getExifRotationFromUri(context, uri)
        return if (exifRotation == 90 || exifRotation == 270) {
            intArrayOf(imageHeight, imageWidth)
        } else {
            intArrayOf(imageWidth, imageHeight)
        }
    }

    /**
     * Path version of the size lookup, with the same three-step fallback and rotation swap. An
     * empty path returns [0, 0].
     */
    fun getImageSizeFromPath(imagePath: String): IntArray {
        var imageHeight: Int
        var imageWidth: Int
        val imageSize = IntArray(2)
        if (TextUtils.isEmpty(imagePath)) {
            return imageSize
        }
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        try {
            BitmapFactory.decodeFile(imagePath, options)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        imageHeight = options.outHeight
        imageWidth = options.outWidth
        // -1 means the bounds decode could not read the file; EXIF size tags are tried next,
        // defaulting to 1 when absent.
        if (imageHeight == -1 || imageWidth == -1) {
            try {
                val exifInterface = ExifInterface(imagePath)
                imageHeight = exifInterface.getAttributeInt(
                    ExifInterface.TAG_IMAGE_LENGTH, 1
                )
                imageWidth = exifInterface.getAttributeInt(
                    ExifInterface.TAG_IMAGE_WIDTH, 1
                )
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (imageWidth <= 0 || imageHeight <= 0) {
            val bitmap = BitmapFactory.decodeFile(imagePath)
            if (bitmap != null) {
                imageWidth = bitmap.width
                imageHeight = bitmap.height
                try {
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Index 0 holds the displayed width and index 1 the displayed height; for 90 and 270
        // degrees the stored sides are exchanged.
        val exifRotation = getExifRotation(imagePath)
        imageSize[0] = if (exifRotation == 90 || exifRotation == 270) {
            imageHeight
        } else {
            imageWidth
        }
        imageSize[1] = if (exifRotation == 90 || exifRotation == 270) {
            imageWidth
        } else {
            imageHeight
        }
        return imageSize
    }

    /**
     * Returns true for JPEG, PNG or BMP, judged by the decoded subtype or the url suffix. GIF and
     * animated WebP return false, and any other type returns true.
     */
    fun needsConversion(type: String, url: String, path: String): Boolean {
        if (type.equals("jpeg", ignoreCase = true) || type.equals("jpg", ignoreCase = true)) {
            return true
        }
        val lowercaseUrl = url.lowercase(Locale.CHINA)
        if (lowercaseUrl.endsWith("jpeg") || lowercaseUrl.endsWith("jpg")) {
            return true
        }
        if (type.equals("png", ignoreCase = true) || lowercaseUrl.endsWith("png")) {
            return true
        }
        if (type.equals("bmp", ignoreCase = true) || lowercaseUrl.endsWith("bmp")) {
            return true
        }
        // The animated-WebP check reads the file at path, so it runs only when none of the cheaper
        // checks above matched.
        return !(type.equals("gif", ignoreCase = true) || lowercaseUrl.endsWith("gif")
                || isAnimatedWebp(url, path))
    }

    /**
     * Looks for the WebP "ANIM" chunk name in the first bytes of the file at path. Non-WebP input
     * returns false without reading the file for this check.
     */
    fun isAnimatedWebp(url: String, path: String): Boolean {
        if (!isWebp(url, path)) {
            return false
        }
        // The file is read as text lines split at newline bytes, so a "line" here is any run of
        // bytes between them.
        val reader = BufferedReader(InputStreamReader(FileInputStream(path)))
        var line: String?
        var index = 0
        var result = false
        reader.use {
            while (reader.readLine().also { line = it } != null) {
                if (line!!.contains("ANIM")) {
                    result = true
                }
                // index is tested before it is incremented, so at most six lines are scanned
                // before giving up.
                if (index++ >= 5) {
                    break
                }
            }
        }
        Log.d("ImageUtil", "isAnimWebp: result = $result")
        return result
    }

    /**
     * True when the header decodes as WebP or the url ends in "webp", ignoring case; either signal
     * alone is enough.
     */
    fun isWebp(url: String, path: String): Boolean {
        val subtype = getMimeSubtype(path)
        return subtype.equals("webp", ignoreCase = true) || url.lowercase(Locale.CHINA).endsWith("webp")
    }

}
