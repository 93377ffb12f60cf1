package pdb.app.search

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.community.postForm
import pdb.app.profilebase.R
import pdb.app.profilebase.mention.MentionAdapter

/** In the post form, the mention action searches users by what follows the '@'; the one tapped goes into the text as a mention. */
class MentionSearchTest : AppTest() {

    @Test
    fun mentionFindsUsersByNameAndInsertsThePickedOne() {
        val form = postForm(server, "ada@example.test").second

        val content = form.findViewById<EditText>(R.id.etPostContent)
        val list = form.findViewById<RecyclerView>(R.id.mentionList)
        // The panel's fourth action is the mention one: it types the '@' and opens the list.
        (form.findViewById<ViewGroup>(R.id.bottomPanels).getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        content.text.append("cle")
        val users = (list.adapter as ConcatAdapter).adapters.first() as MentionAdapter
        Start.until("users named cle...") { users.snapshotItems().isNotEmpty() && users.snapshotItems().all { it.name().orEmpty().contains("cle") } }
        Start.idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(content.text.toString().contains("cleo"))
        assertFalse(list.isShown)
    }
}
