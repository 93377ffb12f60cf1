package pdb.app

import android.app.Application
import androidx.compose.ui.platform.AndroidUiDispatcher
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import pdb.app.base.common.Cache
import pdb.app.common.UserContext
import stubserver.StubServer
import unnamed.ContextHolder2
import kotlinx.coroutines.sync.Mutex
import unnamed.ImManager
import java.lang.ref.WeakReference
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * What every test class holds: Robolectric with the plain Application (a class that starts from App says
 * `@Config(application = App::class)`) and the replacement server, started for each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ColorSpaceBitmapShadow::class])
abstract class AppTest {

    @get:Rule
    val server = StubServer()

    /** Each test starts as a new process does, with no user context: the last test's one (the same user id on a new server) would be kept; */
    @Before
    fun noUserContextLeft() {
        UserContext.getCurrent()?.logout()
        // nor the last test's activity as the one on screen: routes start from it, into the last test's app, for as long as no GC clears its weak reference
        ContextHolder2.setActivity(WeakReference(null))
    }

    /** Nor the last test's response cache, kept in memory with its app's folder: its entries (user_info_u4 ...) name ids this test's server gives to other users. */
    @Before
    fun noResponseCacheLeft() {
        ReflectionHelpers.getField<MutableMap<*, *>>(Cache, "memoryCache").clear()
    }

    /**
     * Nor Compose's main dispatcher silent: it lives as long as the process, and Robolectric's reset after the last test
     * dropped the run and the frame it had posted, which it still counts as posted, so it would post none again (no
     * recomposition for the rest of the class); it posts anew for what it holds.
     */
    @Before
    fun composeDispatcherPosts() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }

    /**
     * Nor the chat connection stuck: a connection that the last test left mid-way, whose resumption Robolectric's reset
     * dropped, still holds its lock and counts as connecting, so no chat client would connect for this test.
     */
    @Before
    fun noChatConnectionLeft() {
        ReflectionHelpers.getField<Mutex>(ImManager, "mutex").let { if (it.isLocked) it.unlock() }
        ReflectionHelpers.setField(ImManager, "connecting", false)
    }
}
