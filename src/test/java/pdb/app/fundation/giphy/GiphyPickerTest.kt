package pdb.app.fundation.giphy

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Start
import stubserver.StubServer

/** K5: the GIF picker shows the trending GIFs, then the ones a typed keyword finds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiphyPickerTest {

    @get:Rule
    val server = StubServer()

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
