package pdb.app.common.images

import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants
import androidx.fragment.app.FragmentActivity
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.common.images.base.SubsamplingScaleImageViewDragClose
import pdb.app.profilebase.widgets.PostGridImagesLayout
import stubserver.Upload

/**
 * A reply's image on its post's page opens full screen, where the original loads from the server and shows; a long
 * press offers Save, which adds it to the album as a PNG.
 */
class ImagesPreviewTest : AppTest() {

    @Test
    fun aRepliesImageOpensFullScreenFromItsPost() {
        val app = Start.screen(server, "cleo@example.test")
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.store.uploads["a.png"] = Upload("a.png", "image/png", png.toByteArray())
        server.store.replies.getValue("r1").images = listOf("""{"key":"a.png","width":64,"height":64,"contentType":"image/png"}""")

        // On a slow line the first page of replies is asked for once the screen is shown, the post comes back after that,
        // the replies after the post, and both before the screen runs again.
        Start.slow(server, "/api/v2/community/boards/b1/posts/t1", 3000)
        Start.slow(server, "/api/v2/community/boards/b1/posts/t1/replies", 3000)
        Router.toPost("t1", "b1")
        val post = Start.launch(shadowOf(app).nextStartedActivity)
        Thread.sleep(5000)
        val cell = {
            (post.window.decorView as ViewGroup).descendants.filterIsInstance<PostGridImagesLayout>()
                .flatMap { it.descendants }.firstOrNull { it.tag is Int && it.isShown }
        }
        Start.until("the reply's image") { cell() != null }
        cell()!!.performClick()

        val preview = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(preview is ImagesPreviewActivity)
        val original = {
            (preview.window.decorView as ViewGroup).descendants.filterIsInstance<SubsamplingScaleImageViewDragClose>()
                .firstOrNull { it.visibility == View.VISIBLE && (it.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
        }
        Start.until("the original image") { original() != null }

        // The album's entry, as the media store would give it.
        val album = ByteArrayOutputStream()
        shadowOf(app.contentResolver).apply { setNextDatabaseIdForInserts(1); registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 1), album) }
        original()!!.performLongClick()
        val fm = (preview as FragmentActivity).supportFragmentManager
        Start.until("the more sheet") { fm.findFragmentByTag("showMoreSheet")?.view != null }
        fm.findFragmentByTag("showMoreSheet")!!.requireView().findViewById<View>(pdb.app.base.R.id.common_save).performClick()
        val names = { shadowOf(app.contentResolver).insertStatements.mapNotNull { it.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME) } }
        Start.until("the image in the album") { names().any { it.startsWith("PDB_") && it.endsWith(".png") } }
        Start.until("its bytes in the album") { album.size() > 8 }
        assertEquals("\u0089PNG", String(album.toByteArray().copyOf(4), Charsets.ISO_8859_1))
        preview.finish()
        post.finish()
    }
}
