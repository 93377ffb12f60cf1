package pdb.app.fundation.music

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.SearchInput
import pdb.app.fundation.R
import pdb.app.repo.deezer.DeezerItem

/** K5: the music picker lists the editorial chart, finds tracks by a typed artist, and hands the tapped one back. */
class DeezerMusicPickerTest : AppTest() {

    @Test
    fun chartThenSearchThenPick() {
        Start.storage(server)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var picked: DeezerItem? = null
        DeezerMusicPicker.show(activity.supportFragmentManager, tag = true) { picked = it }
        activity.supportFragmentManager.executePendingTransactions()
        val picker = activity.supportFragmentManager.findFragmentByTag("DeezerMusicPicker") as DeezerMusicPicker
        val view = picker.requireView()

        val chart = view.findViewById<RecyclerView>(R.id.rvMusic)
        Start.until("the editorial chart") { chart.adapter!!.itemCount == 6 }

        view.findViewById<SearchInput>(R.id.searchInput).setText("Mila")
        val results = (view.findViewById<RecyclerView>(R.id.rvSearchMusic).adapter as ConcatAdapter).adapters.first() as BaseAdapter<*>
        Start.until("tracks found for 'Mila'") { results.itemCount == 2 }

        picker.onItemClick(results, view, 0)
        assertEquals("Paper Orbit", (picked as pdb.app.repo.deezer.Track).title)
    }
}
