/*
 * Checks that onboarding flags stored per user id survive a second MMKV initialization and are
 * read back only for the user they were stored under, and that onboarding is needed for a user
 * whose stored community flag is off but not for one whose flag is on.
 */
package pdb.app.repo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import pdb.app.AppTest
import pdb.app.repo.auth.OnBoarding

class StorageTest : AppTest() {

    /**
     * Initializes MMKV in the app's files directory with logging off; each test calls it before
     * any OnBoarding store.
     */
    private fun start(app: Application) =
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)

    @Test
    fun valueWrittenIsReadBackAfterRestart() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        start(app)
        OnBoarding(community = true, personality = false, user = null).store("u1")
        // Initializing again over the same directory is the restart the test name refers to.
        start(app)
        assertTrue(OnBoarding.isCommunityOnboardingDone("u1"))
        // Nothing was stored for u2, so its community flag reads as not done.
        assertFalse(OnBoarding.isCommunityOnboardingDone("u2"))
    }

    @Test
    fun onboardingIsNeededOnlyWhileTheStoredCommunityFlagIsOff() {
        start(ApplicationProvider.getApplicationContext())
        OnBoarding(community = true, personality = false, user = null).store("u1")
        OnBoarding(community = false, personality = false, user = null).store("u2")
        assertFalse(OnBoarding.isOnboardingNeeded("u1"))
        assertTrue(OnBoarding.isOnboardingNeeded("u2"))
    }
}
