package pdb.app.profilebase.post

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.common.UserViewModel
import pdb.app.network.aws.BizReqBody
import pdb.app.repo.post.CanMakePostData
import unnamed.ApiProvider
import unnamed.ImageTypeDetector
import unnamed.PostService
import unnamed.PostState
import unnamed.RequestScope
import unnamed.SignData
import unnamed.UploadSource
import unnamed.UploadStatus
import unnamed.UploadedStatus
import unnamed.UploadingStatus

/**
 * Holds the images and audios a post or reply is being written with, and uploads them: each image
 * is copied (and, when large, downscaled) to a cache file, signed, and uploaded, while its progress
 * is published in [imageUploadStates] (a negative value marks a failed upload). Also loads what the
 * chosen board allows ([canMakePost]).
 *
 * [T] is the type of the sign data the [repository] works with.
 */
abstract class PostResourceViewModel<T : SignData> : UserViewModel() {

    /** Signs and uploads the files. */
    abstract val repository: UploadSource

    val api: PostService by lazy { ApiProvider.instance.retrofit.create(PostService::class.java) }

    /** The images by id, in the order they were added. */
    val images: MutableMap<String, PostState> = Collections.synchronizedMap(LinkedHashMap())

    /** Upload progress by image id: 0..1, or -1 after a failure. */
    val imageUploadStates = MutableLiveData<Map<String, Double>>(emptyMap())

    private val latestUploadStates = LinkedHashMap<String, Double>()

    /** What the selected board allows (images, audio, the input hint); null until loaded. */
    val canMakePostData = MutableStateFlow<CanMakePostData?>(null)

    val canMakePost: StateFlow<CanMakePostData?> get() = canMakePostData

    val boardFlow: StateFlow<CanMakePostData?> get() = canMakePostData

    val boardData: MutableStateFlow<CanMakePostData?> get() = canMakePostData

    private val boardPickable = MutableStateFlow(true)

    /** Whether the user may pick another board. */
    val boardPickableFlow: StateFlow<Boolean> = boardPickable

    private val uploadJobs = ConcurrentHashMap<String, Deferred<Unit>>()

    private val audios = LinkedHashMap<String, AudioResource>()

    /**
     * An audio of the post: where it is, how long it runs and, once uploaded (or when it was
     * already posted), its metadata.
     */
    data class AudioResource(
        val id: String,
        val uri: Uri,
        val path: String?,
        val duration: Float,
        val metadata: String? = null,
    )

    // ── board ──

    /** Loads what the board [boardId] allows. */
    fun loadBoard(boardId: String) {
        viewModelScope.launch {
            runCatching { api.getCanMakePost(boardId) }
                .onSuccess { result ->
                    if (result.error.code.isEmpty()) canMakePostData.value = result.data
                }
        }
    }

    fun loadPostPermission(boardId: String) = loadBoard(boardId)

    fun setBoardPickable(pickable: Boolean) {
        boardPickable.value = pickable
    }

    // ── images ──

    /** Adds an image the user picked and starts its upload. */
    fun addImage(context: Context, id: String, uri: Uri, scope: RequestScope, metadata: String? = null) {
        images[id] = PostState(sourceUri = uri, requestScope = scope, metadata = metadata)
        startUpload(context.applicationContext, id)
    }

    /** Adds an image the post already has (when editing); it is uploaded again like a new one. */
    fun addExistingImage(context: Context, id: String, uri: Uri, scope: RequestScope, metadata: String?) =
        addImage(context, id, uri, scope, metadata)

    fun removeImage(id: String) {
        uploadJobs.remove(id)?.cancel()
        images.remove(id)
        postProgress(id, null)
    }

    /** Uploads a failed image again, in [scope]. */
    fun retryImage(id: String, scope: RequestScope, context: Context) {
        val image = images[id] ?: return
        images[id] = image.copy(requestScope = scope, signData = null, signDataVerified = false, status = UploadStatus.Idle)
        startUpload(context.applicationContext, id)
    }

    fun updateImageStatic(id: String, update: (PostState) -> PostState) {
        synchronized(images) {
            val image = images[id] ?: return
            images[id] = update(image)
        }
    }

    fun postProgressStatic(id: String, progress: Double) = postProgress(id, progress)

    private fun postProgress(id: String, progress: Double?) {
        synchronized(latestUploadStates) {
            if (progress == null) latestUploadStates.remove(id) else latestUploadStates[id] = progress
            imageUploadStates.postValue(LinkedHashMap(latestUploadStates))
        }
    }

    private fun startUpload(context: Context, id: String) {
        uploadJobs.remove(id)?.cancel()
        uploadJobs[id] = viewModelScope.async(Dispatchers.IO) { upload(context, id) }
    }

    /**
     * Waits for the uploads of [ids], starting those that are not running or done; throws when one
     * of them fails.
     */
    suspend fun awaitUploads(context: Context, ids: List<String>) {
        ids.map { id ->
            val image = images[id]
            val running = uploadJobs[id]
            if (image != null && image.status != UploadedStatus && (running == null || running.isCompleted)) {
                startUpload(context.applicationContext, id)
            }
            uploadJobs[id]
        }.filterNotNull().awaitAll()
        ids.firstOrNull { images[it]?.status is UploadStatus.Failed }?.let { failed ->
            throw (images[failed]?.status as UploadStatus.Failed).error
        }
    }

    /** Uploads [ids] for a reply; same as [awaitUploads]. */
    suspend fun uploadImages(scope: CoroutineScope, context: Context, ids: List<String>) {
        awaitUploads(context, ids)
    }

    /** The uploaded metadata of [ids], in order, for the request body. */
    fun apiList(ids: List<String>): List<String> = ids.mapNotNull { images[it]?.url }

    private suspend fun upload(context: Context, id: String) {
        val image = images[id] ?: return
        updateImageStatic(id) { it.copy(status = UploadingStatus()) }
        postProgress(id, 0.0)
        try {
            val file = File(context.cacheDir, "post_upload_$id")
            val typeRef = Ref.ObjectRef<ImageType?>()
            val localUri = Ref.ObjectRef<Uri?>()
            val width = Ref.ObjectRef<Int?>()
            val height = Ref.ObjectRef<Int?>()
            val isRemote = image.sourceUri.scheme == "http" || image.sourceUri.scheme == "https"
            if (isRemote) {
                // Remote images (GIFs, images of an edited post) are fetched through Glide's cache.
                LoadPostImageTask(context, image, localUri, this, id, typeRef).run()
                localUri.element?.path?.let { File(it).copyTo(file, overwrite = true) }
            } else {
                typeRef.element = context.contentResolver.openInputStream(image.sourceUri)?.use {
                    ImageTypeDetector().detect(it)
                }
                FileOutputStream(file).use { os ->
                    CompressImageTask(
                        typeRef.element ?: ImageType.UNKNOWN, context, image,
                        Ref.ObjectRef(), os, width, height, file
                    ).run()
                }
                localUri.element = Uri.fromFile(file)
            }
            val type = typeRef.element ?: ImageType.UNKNOWN
            updateImageStatic(id, SetUriUpdater(localUri))
            updateImageStatic(id, SetImageTypeUpdater(type))
            val (w, h) = if (width.element != null && height.element != null) {
                width.element!! to height.element!!
            } else {
                readSize(file)
            }
            val signData = repository.requestSign(
                image.requestScope,
                BizReqBody.create(mimeOf(type), file.length(), w, h, isRemote)
            )
            updateImageStatic(id, SetSignDataUpdater(signData))
            val metadata = repository.uploadImage(file, mimeOf(type), signData, ProgressReporter(this, id))
            updateImageStatic(id) { it.copy(status = UploadedStatus, url = metadata, uploadResult = metadata) }
            postProgress(id, 1.0)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Throwable) {
            updateImageStatic(id) { it.copy(status = UploadStatus.Failed(e)) }
            postProgress(id, -1.0)
        }
    }

    private fun readSize(file: File): Pair<Int, Int> {
        val options = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(file.absolutePath, options)
        return options.outWidth.coerceAtLeast(0) to options.outHeight.coerceAtLeast(0)
    }

    private fun mimeOf(type: ImageType): String = when (type) {
        ImageType.GIF -> "image/gif"
        ImageType.PNG, ImageType.PNG_A -> "image/png"
        ImageType.WEBP, ImageType.WEBP_A, ImageType.ANIMATED_WEBP -> "image/webp"
        else -> "image/jpeg"
    }

    // ── audio ──

    /** Sets the post's audio (one at a time); an empty [id] or a null [uri] clears it. */
    fun setAudio(id: String, uri: Uri? = null, path: String? = null, duration: Float = 0f) {
        audios.clear()
        if (id.isNotEmpty() && uri != null) {
            audios[id] = AudioResource(id, uri, path, duration)
        }
    }

    /** Adds an audio the post already has, with its uploaded [metadata]. */
    fun addAudio(id: String, uri: Uri, metadata: String?, duration: Number) {
        audios[id] = AudioResource(id, uri, uri.path, duration.toFloat(), metadata)
    }

    fun clearAudio(id: String) {
        if (id.isEmpty()) audios.clear() else audios.remove(id)
    }

    /**
     * Uploads the audios that have no metadata yet and returns all of them, or null when there are
     * none.
     */
    suspend fun uploadAudios(): List<AudioResource>? {
        if (audios.isEmpty()) return null
        val uploaded = withContext(Dispatchers.IO) {
            audios.values.map { audio ->
                if (audio.metadata != null) return@map audio
                val file = File(requireNotNull(audio.path ?: audio.uri.path))
                val signData = repository.requestSign(
                    unnamed.DefaultRequestScope(),
                    BizReqBody.create("audio/mp4", file.length(), 0, 0, false)
                )
                audio.copy(metadata = repository.uploadImage(file, "audio/mp4", signData) {})
            }
        }
        uploaded.forEach { audios[it.id] = it }
        return uploaded
    }

    suspend fun uploadAudio(): List<AudioResource>? = uploadAudios()

    /** Stops the uploads and deletes their cache files. */
    fun release() {
        uploadJobs.values.forEach { it.cancel() }
        uploadJobs.clear()
        synchronized(images) { images.values.mapNotNull { it.uri?.path } }
            .filter { it.contains("post_upload_") }
            .forEach { runCatching { File(it).delete() } }
    }

    override fun onCleared() {
        release()
        super.onCleared()
    }
}
