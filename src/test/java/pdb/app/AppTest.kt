package pdb.app

import android.app.Application
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import stubserver.StubServer
import unnamed.ContextHolder2
import java.lang.ref.WeakReference

/**
 * What every test class holds: Robolectric with the plain Application (a class that starts from App says
 * `@Config(application = App::class)`) and the replacement server, started for each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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
}
