package pdb.app.base.router

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Test
import pdb.app.AppTest
import unnamed.ArouterFacade

/** Each route of Router's table opens a screen: an activity the manifest declares, or a fragment it can make. */
class RouteTableTest : AppTest() {

    @Test
    fun everyRouteResolvesToADeclaredScreen() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        @Suppress("UNCHECKED_CAST")
        val routes = ArouterFacade::class.java.getDeclaredField("routes").apply { isAccessible = true }.get(null) as Map<String, String>
        for ((path, name) in routes) {
            assertNotNull("$path: $name is not in the build", ArouterFacade.targetOf(path))
            val intent = ArouterFacade.build(path).toIntent(app)
            if (intent != null) {
                app.packageManager.getActivityInfo(intent.component!!, 0) // throws when the manifest lacks it
            } else {
                assertNotNull("$path: $name is neither an activity nor a fragment", ArouterFacade.build(path).getFragment<Fragment>())
            }
        }
    }
}
