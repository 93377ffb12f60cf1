/*
 * Opens a post's menu on its board and follows Save into the folder picker. From there it opens
 * the create sheet and checks when its confirm button is enabled. The new folder is then checked
 * on the server and picked from the picker's list.
 */
package pdb.app.common.collections

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.common.R
import pdb.app.common.report.boardWithPost
import pdb.app.common.report.postMenu

/**
 * From a post's menu on its board, Save opens the folder picker; a folder is created from it (a blank name can't be
 * confirmed), shows in the picker, and the post is saved into it.
 */
class SaveToFolderTest : AppTest() {

    @Test
    fun createAFolderFromThePickerAndSaveThePostIntoIt() {
        val board = boardWithPost(server)
        postMenu(board).findViewById<View>(pdb.app.base.R.id.common_save).performClick()
        val fm = board.supportFragmentManager
        val picker = { fm.findFragmentByTag("PickCollectionFolderSheet")?.view }
        Start.until("the picker's create entry") { picker()?.findViewById<View>(R.id.layoutCreateCollection)?.isShown == true }
        picker()!!.findViewById<View>(R.id.layoutCreateCollection).performClick()

        val create = { fm.findFragmentByTag("CreateCollectionSheet")?.view }
        Start.until("the new folder form") { create() != null }
        val name = create()!!.findViewById<EditText>(R.id.etName)
        val confirm = create()!!.findViewById<View>(R.id.tvConfirm)
        // A name of only spaces leaves confirm disabled.
        name.setText("   ")
        assertFalse(confirm.isEnabled)
        name.setText("Favorites")
        Start.until("confirm enabled") { confirm.isEnabled }
        val desc = create()!!.findViewById<EditText>(R.id.etDesc)
        desc.setText("Mine")
        // Typing a description and clearing it again leaves confirm enabled, so the description is
        // not required.
        desc.setText("")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        Start.until("the folder on the server") { server.store.collections.values.any { it.title == "Favorites" } }
        val folder = server.store.collections.values.single { it.title == "Favorites" }
        // The new folder is owned by u3.
        assertEquals("u3", folder.ownerId)

        // The picker is still open after the create sheet, and its list must now show the new
        // folder.
        val rows = picker()!!.findViewById<RecyclerView>(R.id.recyclerView)
        val row = {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 1080, 1920)
            (0 until rows.childCount).map { rows.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvName)?.text?.toString() == "Favorites" }
        }
        Start.until("the new folder in the picker") { row() != null }
        row()!!.findViewById<View>(R.id.folderRoot).performClick()
        // Waits until the folder on the server holds an item whose third field is t1.
        Start.until("the post saved into the folder") { folder.items.any { it.third == "t1" } }
        board.finish()
    }
}
