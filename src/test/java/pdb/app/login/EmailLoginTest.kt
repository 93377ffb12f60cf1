/*
 * Walks the login screens as a user would, clicking real views and reading popups and dialogs,
 * while `server` issues and checks the mailed codes. Every flow starts at LauncherActivity. The
 * tests wait on the server or on Robolectric's record of started activities and popups, then
 * launch the next activity from that record themselves. The texts helper flattens a view tree so a
 * popup or dialog can be searched for a phrase.
 */
package pdb.app.login

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import unnamed.AppPreferences
import pdb.app.wording.R as WordingR
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.base.wigets.VerificationCodeInput
import pdb.app.common.UserContext
import pdb.app.profilebase.post.PostCommentDetailActivity
import unnamed.Analytics2

/**
 * From the app's start: a link opened on a fresh install leads to login; the email-code login asks for the
 * privacy tick, shows the server's answer to a wrong code, signs in with the mailed one, and the link then opens;
 * an account pending deletion is reactivated from the login's dialog; Google sign-in shows its failure.
 */
@Config(application = App::class)
class EmailLoginTest : AppTest() {

    /**
     * Walks the tree depth-first: a TextView, including EditText and Button, gives its text, a
     * ViewGroup gives the texts of all its children in order, and any other view gives nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun emailCodeFromTheLauncherSignsInAfterAWrongCodeAndOpensTheLink() {
        val app = Start.storage(server)
        val cara = Start.member(server, "cara", "cara@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val login = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://app/post/p1"), app, LauncherActivity::class.java))
        // With no one signed in, the link is held back and login opens instead; the post opens
        // only after sign-in.
        assertEquals(LoginActivity::class.java.name, login.javaClass.name)

        login.findViewById<View>(R.id.loginWithEmail).performClick()
        Start.idle()
        // Before the privacy box is ticked, the email button leaves the email input unshown.
        assertEquals(null, login.findViewById<View>(R.id.etEmailInput))
        login.findViewById<View>(R.id.layoutCheck).performClick()
        login.findViewById<View>(R.id.loginWithEmail).performClick()
        Start.idle()
        login.findViewById<EditText>(R.id.etEmailInput).setText("cara@example.test")
        // Waits for the clear icon to be laid out with a nonzero width after the text is entered.
        Start.until("the clear icon drawn") { login.findViewById<View>(R.id.ivClearInput).width > 0 }
        login.findViewById<View>(R.id.btnEmailContinue).performClick()
        Start.until("the mailed code") { server.lastEmailCode("cara@example.test") != null }
        val code = server.lastEmailCode("cara@example.test")!!

        // A lambda, so each use finds whichever box of the code input has focus at that moment.
        val input = { login.findViewById<VerificationCodeInput>(R.id.codeInput).focusEditText()!! }
        // The code page shows its six boxes.
        assertTrue(login.findViewById<VerificationCodeInput>(R.id.codeInput).run { (1..6).all { getChildAt(it).background != null } })
        // Each 0 becomes 1 and every other digit becomes 0, so every position differs from the
        // mailed code: 120450 turns into 001001.
        input().setText(code.map { if (it == '0') '1' else '0' }.joinToString(""))
        Start.until("the server's answer") { shadowOf(app).latestPopupWindow?.let { "wrong code" in texts(it.contentView) } == true }
        // The app empties the input after the rejection, so the right code below is typed into a
        // blank field.
        Start.until("the input cleared") { input().text.isEmpty() }

        input().setText(code)
        // peek leaves the started intent in the queue, so nextStartedActivity below can still
        // return it to be launched.
        Start.until("home") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(cara.id, UserContext.getCurrentUserId())
        val shown = Start.launch(shadowOf(app).nextStartedActivity)
        assertEquals(PostCommentDetailActivity::class.java.name, shown.javaClass.name)
    }

    /** Login, opened from the launcher by a signed-out user, with the privacy ticked. */
    private fun openLogin(): Activity {
        // Start.storage is called here too, so each test using this helper starts from freshly
        // prepared storage.
        val login = Start.launch(Intent(Start.storage(server), LauncherActivity::class.java))
        login.findViewById<View>(R.id.layoutCheck).performClick()
        return login
    }

    @Test
    fun accountPendingDeletionIsReactivatedFromTheLoginDialog() {
        val login = openLogin()
        // A delete date a minute in the past marks the account as pending deletion for the server.
        val dora = Start.member(server, "dora", "dora@example.test").apply { deleteDate = System.currentTimeMillis() - 60_000 }
        Analytics2.getStore().putBoolean("isIntroShown", true)
        login.findViewById<View>(R.id.loginWithEmail).performClick()
        Start.idle()
        login.findViewById<EditText>(R.id.etEmailInput).setText("dora@example.test")
        login.findViewById<View>(R.id.btnEmailContinue).performClick()
        Start.until("the mailed code") { server.lastEmailCode("dora@example.test") != null }
        login.findViewById<VerificationCodeInput>(R.id.codeInput).focusEditText()!!.setText(server.lastEmailCode("dora@example.test"))

        // The server answers that the account is pending deletion: the dialog names it and offers reactivation.
        val dialog = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(pdb.app.base.R.id.common_ok) != null } }
        // The dialog is the last shown one that has an OK button; the wait repeats the lookup
        // until it appears.
        Start.until("the reactivation dialog") { dialog() != null }
        assertTrue(texts(dialog()!!.window!!.decorView).any { "dora" in it })
        dialog()!!.findViewById<View>(pdb.app.base.R.id.common_ok).performClick()
        Start.until("home") { shadowOf(login.application).peekNextStartedActivity() != null }
        assertEquals(0L, dora.deleteDate)
        val home = Start.launch(shadowOf(login.application).nextStartedActivity)
        assertEquals(HomeActivity::class.java.name, home.javaClass.name)
        assertEquals(dora.id, UserContext.getCurrentUserId())
        home.finish()
    }

    @Test
    fun googleSignInWithoutPlayServicesShowsItsFailure() {
        val login = openLogin()
        val app = login.application
        login.findViewById<View>(R.id.loginWithGoogle).performClick()
        // Login starts Google's sign-in for a result, and Robolectric records the intent instead
        // of starting it.
        val signIn = shadowOf(login).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.component?.className)

        // Google's sign-in screen runs as the system starts it; the Play services it hands on to are not on this device.
        shadowOf(app).checkActivities(true)
        // The hub is built and run by hand from the recorded intent. Activity checking is on only
        // while it is built and is switched off again right after.
        val hub = Robolectric.buildActivity(Class.forName(signIn.intent.component!!.className).asSubclass(Activity::class.java), signIn.intent).setup().get()
        shadowOf(app).checkActivities(false)
        assertTrue(hub.isFinishing)
        // Hands the hub's result code and data back to login as the answer to its request, as the
        // system would.
        shadowOf(login).receiveResult(signIn.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)

        val failure = app.getString(WordingR.string.common_error_state)
        Start.until("the failure") { shadowOf(app).latestPopupWindow?.let { failure in texts(it.contentView) } == true }
        // The failed sign-in must leave no access token saved.
        assertEquals(null, AppPreferences.getString("access_token"))
        login.finish()
    }
}
