package pdb.app.fundation.giphy

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start

/** K5: the GIF picker shows the trending GIFs, then the ones a typed keyword finds. */
class GiphyPickerTest : AppTest() {

    @Test
    fun trendingThenSearchByKeyword() {
        Start.screen(server, "gif@example.test")
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
        }
        val viewModel = GiphyPickerViewModel()
        viewModel.observe(owner)
        Start.until("trending GIFs") { viewModel.pickerState.value.giphyItems.size == 6 }

        viewModel.onQueryChanged("cat")
        Start.idle(2)
        Start.until("GIFs found for 'cat'") {
            viewModel.pickerState.value.giphyItems.map { it.url.substringAfterLast("/").substringBefore("_") } == listOf("g3")
        }
    }
}
