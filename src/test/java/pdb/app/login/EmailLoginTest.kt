package pdb.app.login

import pdb.app.AppTest
import pdb.app.Start
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.common.UserContext
import pdb.app.login.email.verification.EmailVerificationViewModel
import unnamed.AppPreferences
import java.time.Duration

/** A3: the email-code sign-in of the login screen, through its view model, against the stand-in server. */
class EmailLoginTest : AppTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    @Test
    fun emailCodeSignsInAndStoresTheSession() {
        Start.storage(server)

        val viewModel = EmailVerificationViewModel()
        viewModel.requestCode("cara@example.test")
        Start.until { server.lastEmailCode("cara@example.test") != null }
        viewModel.submitCode(server.lastEmailCode("cara@example.test")!!)
        val user = { server.store.users.values.firstOrNull { it.email == "cara@example.test" } }
        Start.until { user() != null && UserContext.getCurrentUserId() == user()!!.id }

        val uid = user()!!.id
        assertEquals(uid, UserContext.getCurrentUserId())
        assertEquals(uid, AppPreferences.getString("user_id"))
        assertEquals(true, UserContext.hasStoredCredentials())
    }
}
