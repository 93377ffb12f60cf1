package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import com.bumptech.glide.load.ImageHeaderParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.common.UserContext
import pdb.app.user.irl.editor.widgets.StoryMaskEditorView

/** What the server answered for an uploaded story: the id it stands under. */
data class ByPassDetection(val irlId: String?)

/**
 * The draft's image (the picked one, else the story's preview) at [width] pixels wide, no taller
 * than [height]. Blocks; call it off the main thread.
 */
fun StoryDraft.loadBitmap(context: Context, width: Int, height: Int): Bitmap =
    GlideHolder.with(context)
        .asBitmap()
        .load(uri ?: story.localUri ?: story.preview.picURL)
        .transform(FitWidthTransformation(width))
        .submit(width, height)
        .get()

/**
 * Saves this page with the labels of [maskEditorView] drawn over [sourceBitmap]: the picture is
 * uploaded as the story's preview and the story created or replaced. Null when it failed (the
 * error is shown).
 */
suspend fun EditorStoryItem.upload(
    context: Context,
    sourceBitmap: Bitmap?,
    maskEditorView: StoryMaskEditorView,
    isAlbumSelection: Boolean,
): ByPassDetection? = try {
    val source = sourceBitmap ?: withContext(Dispatchers.IO) {
        storyImageSize().let { loadBitmap(context, it.width, it.height) }
    }
    val bitmap = source.copy(Bitmap.Config.ARGB_8888, true)
    maskEditorView.drawStickers(Canvas(bitmap))
    val file = Cache.newFile(Cache.Type.UPLOAD, "${System.currentTimeMillis()}.jpeg")
    val preview = withContext(Dispatchers.IO) {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ImageUploader2().uploadImage(Uri.fromFile(file), ImageHeaderParser.ImageType.JPEG, UploadScene.IRLPreview)
    }
    val stickers = maskEditorView.getStickers().filterIsInstance<ColoredTextSticker>().map { it.toMeta() }
    val store = UserContext.current().requireAttachment(IRLStoryStore::class.java)
    val saved = store.saveStory(story.id.takeUnless { story.isEmpty() }, null, preview, stickers, false).data
    store.update(saved)
    ByPassDetection(saved.id)
} catch (e: Throwable) {
    if (e is CancellationException) throw e
    e.showErrorToast()
    null
}
