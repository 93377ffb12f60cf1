package pdb.app.common.images

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.common.R
import pdb.app.common.images.base.SubsamplingScaleImageViewDragClose
import pdb.app.repo.post.PostImage
import pdb.app.repo.post.Sizes
import unnamed.GroupType

/** K2: a post's images open full screen at the tapped one, the original loads from the server and shows. */
class ImagesPreviewTest : AppTest() {

    @Test
    fun opensAtTappedImageAndShowsIt() {
        val app = Start.storage(server)
        Start.firebase(app)
        val images = listOf("a", "b").map {
            PostImage(64, "", "${server.baseUrl}/static/$it.png", Sizes(null, null), "image/png", 64, false)
        }
        ImagesPreviewActivity.start(app, null, images, 1, "t1", "img1", GroupType.POST, "post1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity)

        assertEquals("2/2", activity.findViewById<TextView>(R.id.tvPagerIndicator).text.toString())
        Start.until("the original image") {
            views(activity.window.decorView).filterIsInstance<SubsamplingScaleImageViewDragClose>()
                .any { it.visibility == View.VISIBLE && (it.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
        }
    }

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
