package pdb.app

import android.app.Application
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * What every test class holds: Robolectric with the plain Application (a class that starts from App says
 * `@Config(application = App::class)`) and the replacement server, started for each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class AppTest {

    @get:Rule
    val server = StubServer()
}
