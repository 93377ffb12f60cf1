package pdb.app.fundation.giphy

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.common.Cache
import pdb.app.base.ui.BaseAdapter
import pdb.app.community.postForm
import pdb.app.profilebase.R
import unnamed.ContextHolder2
import unnamed.PickedPostImage

/** The post form's GIF button opens the picker on the trending GIFs (in view) (the ones an earlier opening kept, then today's); a typed keyword finds its GIFs, and the one picked joins the post's images. */
class GiphyPickerTest : AppTest() {

    @Test
    fun aGifFoundByKeywordJoinsThePost() {
        ContextHolder2.setActivity(WeakReference<Activity>(null)) // routes start from the screen shown; a new app shows none of an earlier test's
        val form = postForm(server, "gif@example.test").second as FragmentActivity
        // An earlier opening kept its trending GIFs (then only one), which show first until today's arrive.
        runBlocking { Cache.storeToCache(GiphyRepository().search("cat").first()!!, Cache.Type.RESPONSE, "giphyTrending") }
        form.findViewById<View>(R.id.bottomPanels).findViewById<View>(pdb.app.base.R.id.ivGif).performClick()
        val picker = { (form.supportFragmentManager.findFragmentByTag("GiphyPickerSheet")?.view as? ViewGroup)?.getChildAt(0) as? GiphyPickerView }
        Start.until("the trending GIFs") { picker()?.giphyState?.value?.giphyItems?.size == 6 }
        fun shown() = Screen.nodes(picker()).count { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Giphy") && it.boundsInRoot.height > 0f }
        Start.until("today's trending GIFs shown") { shown() > 1 }

        val hint = form.getString(pdb.app.wording.R.string.search_gifs)
        Start.until("the search bar") { Screen.node(picker(), hint) != null }
        val field = generateSequence(Screen.node(picker(), hint)) { it.parent }.first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("cat"))
        fun found() = picker()!!.giphyState.value.giphyItems.map { it.url.substringAfterLast("/").substringBefore("_") }
        Start.until("the GIFs found for 'cat'") { found() == listOf("g3") }

        val gif = picker()!!.giphyState.value.giphyItems.single()
        picker()!!.onPickListener!!(gif)
        val images = form.findViewById<RecyclerView>(R.id.rvImages).adapter as BaseAdapter<*>
        Start.until("the picker closed") { picker() == null }
        assertTrue((0 until images.itemCount).any { (images.getItem(it) as? PickedPostImage)?.uri?.toString() == gif.url })
        form.finish()
    }
}
