package pdb.app.onboarding

import android.app.Application
import pdb.app.AppTest
import pdb.app.Start
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import unnamed.CategoryState
import unnamed.GenderState
import android.content.Intent
import android.net.Uri
import pdb.app.App
import pdb.app.LauncherActivity
import pdb.app.base.router.Router
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import pdb.app.HomeActivity
import pdb.app.onboarding.category.OnboardingCategoryActivity
import pdb.app.repo.auth.OnBoarding
import org.robolectric.Shadows.shadowOf
import unnamed.BirthState
import unnamed.MbtiState
import unnamed.ProfilePhotoState
import android.app.Activity
import android.graphics.Bitmap
import java.io.File
import pdb.app.user.setting.CropUploadActivity

/** The avatar step, in a process of its own (after the other onboarding tests of one process it timed out in a clean-clone CI run). */
@Config(application = App::class)
class OnboardingAvatarTest : AppTest() {

    /** The avatar step: the picked photo goes through the crop screen up to the server (sign, upload, commit), then the next step opens. */
    @Test
    fun pickedAvatarIsUploadedThenTheNextStepOpens() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Start.storage(server)
        // The server holds the user's answers before the app signs in: its first user-info fetch starts with the sign-in.
        val session = Start.login(server, "nia@example.test")
        val me = server.store.user(session.user.userID).apply { birthYear = 1990; gender = "female"; mbti = "INFP"; nameFromSignIn = false }
        Start.use(session)
        val activity = onboardingFromTheLauncher().second
        val vm = activity.viewModel
        Start.until { vm.uiStateFlowView.value.pageState is ProfilePhotoState }

        ActivityLauncherAction(activity)()
        val photo = File(app.cacheDir, "me.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        shadowOf(activity).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = Start.launch(shadowOf(app).nextStartedActivity) as CropUploadActivity
        crop.findViewById<View>(pdb.app.common.R.id.tvConfirm).performClick()
        Start.until("the avatar on the server") { me.imageKey != null }
        Start.until("the crop screen closed") { crop.isFinishing }

        vm.continueOnboarding(activity)
        Start.until("the next step") { vm.uiStateFlowView.value.pageState is CategoryState }
    }
}
