/*
 * Creates and edits board posts. Each flow runs in a coroutine that sets loadState to LOADING,
 * waits for image and audio uploads, sends a PostReyBody to the post API, and then sets SUCCESS or
 * ERROR. A thrown failure or a cancellation becomes ERROR through invokeOnCompletion. After a
 * successful send, audio files with a "file" URI are deleted and an event-bus event is posted.
 * boardState holds the chosen board and is filled first from a response cache and then from the
 * network.
 */
package pdb.app.profilebase.post

import android.content.Context
import androidx.core.net.toFile
import androidx.lifecycle.launch
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.common.track.Track
import pdb.app.network.aws.AWSUploadFormDataV2
import pdb.app.repo.board.BasicBoardData
import pdb.app.repo.post.PostData
import pdb.app.repo.post.PostReyBody
import pdb.app.wording.R
import unnamed.BizType
import unnamed.BoardApi
import unnamed.EventBus
import unnamed.ImageSignUploader
import unnamed.LoadState
import unnamed.UpdatePostBusEvent
import unnamed.PostPublishEvent
import unnamed.ResourceUploader
import unnamed.ResultState
import unnamed.ServiceFactory
import unnamed.UploadedStatus
import unnamed.UploadingStatus
import unnamed.isError

class CreatePostViewModel : PostResourceViewModel<AWSUploadFormDataV2>() {

    /**
     * repository below is assigned from this property while the object is being built, so the lazy
     * uploader is created as soon as the view model exists.
     */
    val imageHelper: ImageSignUploader by lazy {
        ImageSignUploader(BizType.PostImage)
    }
    override val repository: ResourceUploader = imageHelper

    /**
     * This is written only inside this class; observers read it through loadStateFlow.
     */
    private val loadState = MutableStateFlow(ResultState<PostData>())

    val loadStateFlow: StateFlow<ResultState<PostData>> = loadState

    private val boardState = MutableStateFlow<BasicCoverNameInfo?>(null)

    val boardStateFlow: StateFlow<BasicCoverNameInfo?> = boardState

    var flag = false
    /**
     * 创建帖子
     */
    fun createPost(
        context: Context,
        boardId: String,
        title: String,
        content: String,
        imageIds: List<String>?,
        scene: String?,
        video: File?,
        specifiedAIFriendId: String?,
    ) {
        launch {
            loadState.value = ResultState(state = LoadState.LOADING)
            // Images are dropped when the board does not allow them
            val allowedImageIds = imageIds?.takeIf {
                // A null canMakePostData means no permission data has arrived yet, and images are
                // then kept. If it is non-null with canPostImage false, allowedImageIds becomes
                // null and no image work is done.
                canMakePostData.value == null || canMakePostData.value?.canPostImage == true
            }
            if (allowedImageIds != null) {
                // Only entries that exist in images and are not already uploading are picked. Each
                // picked entry is marked uploading and loses its url and uploadResult, so an
                // earlier url is not sent unless awaitUploads sets a new one.
                val urls = allowedImageIds.filter { images[it]?.let { data -> data.status !is UploadingStatus } == true }
                urls.forEach {
                    val urlData = images[it]!!
                    images[it] = urlData.copy(
                        status = UploadingStatus(),
                        url = null,
                        uploadResult = null
                    )
                }
                awaitUploads(context, allowedImageIds)
            }
            // uploadAudio always runs. When the board forbids audio, its result is thrown away
            // after the upload.
            val audios = uploadAudio()?.takeIf {
                canMakePostData.value == null || canMakePostData.value?.canPostAudio == true
            }
            // Ids without a url are dropped. With ids [a, b, c] where b has no url, two urls are
            // sent.
            val restImages = allowedImageIds?.mapNotNull { images[it]?.url }
            val restAudios = audios?.mapNotNull { it.metadata }
            val params = PostReyBody(
                title,
                content,
                restImages,
                restAudios,
                specifiedAIFriendId
            )
            // Only the scene "moment_post" sends 1. Any other scene, or null, sends null.
            val wrapData = api.createPost(boardId, params, if (scene == "moment_post") 1 else null)
            if (wrapData.data?.moment != null) {
                runCatching {
                    // parseTarget runs on the main thread, and any exception from it is swallowed
                    // by runCatching.
                    withContext(Dispatchers.Main) { wrapData.data.moment?.parseTarget() }
                }
            }
            val post = wrapData.data?.post
            if (wrapData.error.isError() || post == null) {
                loadState.value = ResultState(state = LoadState.ERROR)
            } else {
                // The copy is parsed and then used for both the success state and
                // PostPublishEvent. Tracking reads fields of the unparsed post.
                val newPost = post.copy()
                newPost.parseFunctions(newPost.functionList())
                loadState.value = ResultState(wrapData.data.copy(post = newPost), LoadState.SUCCESS)
                EventBus.post(PostPublishEvent(newPost))
                Track.communityPost(
                    boardId,
                    post.boardName().orEmpty(),
                    !post.postImages().isNullOrEmpty(),
                    content.length
                )
                audios?.let { list ->
                    runCatching {
                        withContext(Dispatchers.IO) {
                            // Only "file" URIs can become File; they are removed now that the post
                            // is created.
                            list.filter { it.uri.scheme == "file" }
                                .map { it.uri.toFile() }
                                .forEach { f -> f.delete() }
                        }
                    }
                }
                // The mention toast appears only for a non-empty AI friend id.
                if (!specifiedAIFriendId.isNullOrEmpty()) {
                    AppToast.showSuccessResource(R.string.ai_friend_mention_success)
                }
            }
        }.invokeOnCompletion {
            // A non-null cause, whether an exception or a cancellation, replaces the LOADING state
            // with ERROR.
            if (it != null) loadState.value = ResultState(state = LoadState.ERROR)
        }
    }

    fun selectBoard(id: String) {
        launch {
            kotlin.run {
                val cacheKey = "loadDefaultPostBoard_$id"
                val obj = Cache.loadFromCache<BasicBoardData>(Cache.Type.RESPONSE, cacheKey, withLRU = true)
                obj?.let {
                    // Another board was chosen meanwhile
                    if (boardState.value != null && boardState.value?.id != it.id) {
                        // This returns from the whole coroutine, so the network lookup and the
                        // cache refresh are skipped when a different board is already chosen.
                        return@launch
                    }
                    boardState.value = BasicCoverNameInfo(it.id, it.name, it.coverUrl())
                }
                val ret = ServiceFactory.retrofit().create(BoardApi::class.java).getBoardInfo(id)
                if (!ret.error.isError(false)) {
                    // The network result only fills an empty selection; a cached or user-chosen
                    // board stays. The board is cached under the same key either way.
                    if (boardState.value == null) boardState.value = BasicCoverNameInfo(
                        ret.data.board.id,
                        ret.data.board.name,
                        ret.data.board.coverUrl()
                    )
                    Cache.storeToCache(ret.data.board, Cache.Type.RESPONSE, cacheKey)
                }
            }
        }
        // This runs at once, without waiting for the coroutine above.
        loadBoard(id)
    }

    fun setBoard(info: BasicCoverNameInfo, context: Context?) {
        boardState.value = info
        loadBoard(info.id)
        // takeIf gives null when no image has UploadedStatus, and ?.let then skips the work, just
        // as it does for a null context.
        context.takeIf { images.values.any { it.status == UploadedStatus } }?.let {
            launch {
                awaitUploads(it, images.keys.toList())
            }
        }
    }

    /**
     * Only the load state and boardData are cleared; boardState keeps the chosen board.
     */
    fun reset() {
        loadState.value = ResultState(state = LoadState.NONE)
        boardData.value = null
    }

    fun editPost(
        context: Context,
        boardId: String,
        postId: String,
        title: String,
        content: String,
        imageIds: List<String>?,
        video: File?
    ) {
        launch {
            loadState.value = ResultState(state = LoadState.LOADING)
            // Unlike createPost, this ignores board permissions and does not reset image statuses
            // before waiting.
            if (imageIds != null) {
                awaitUploads(context, imageIds)
            }
            val audios = uploadAudio()
            // requireNotNull throws if any image still lacks a url. That ends the coroutine, and
            // invokeOnCompletion then sets ERROR. Missing audio becomes an empty list rather than
            // null.
            val newBody = PostReyBody(
                title,
                content,
                imageIds?.map { requireNotNull(images[it]?.url) },
                audios?.mapNotNull { it.metadata } ?: emptyList()
            )
            val result =
                api.updatePost(boardId, postId, newBody)

            if (result.error.isError()) {
                loadState.value = ResultState(state = LoadState.ERROR)
            } else {
                // The success state drops the post; edited post fields reach listeners only
                // through UpdatePostBusEvent.
                loadState.value = ResultState(result.data.copy(post = null), LoadState.SUCCESS)
                val rsp = result.data.post
                EventBus.post(
                    UpdatePostBusEvent(
                        boardId,
                        postId,
                        content,
                        title,
                        images = rsp?.postImages(),
                        audios = rsp?.audios,
                        functionList = rsp?.functionList()
                    )
                )
                // As in createPost, local audio files are deleted on the IO dispatcher only after
                // a successful update, and any deletion failure is ignored.
                audios?.let { list ->
                    runCatching {
                        withContext(Dispatchers.IO) {
                            list.filter { it.uri.scheme == "file" }
                                .map { uri -> uri.uri.toFile() }
                                .forEach { f -> f.delete() }
                        }
                    }
                }
            }
        }
            .invokeOnCompletion {
                if (it != null) loadState.value = ResultState(state = LoadState.ERROR)
            }
    }
}
