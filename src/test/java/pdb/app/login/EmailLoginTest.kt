package pdb.app.login

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.base.wigets.VerificationCodeInput
import pdb.app.common.UserContext
import pdb.app.profilebase.post.PostCommentDetailActivity
import unnamed.Analytics2

/**
 * A2, A3 from the app's start: a link opened on a fresh install leads to login; the email-code login asks for the
 * privacy tick, shows the server's answer to a wrong code, signs in with the mailed one, and the link then opens.
 */
@Config(application = App::class)
class EmailLoginTest : AppTest() {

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
        assertEquals(LoginActivity::class.java.name, login.javaClass.name)

        login.findViewById<View>(R.id.loginWithEmail).performClick()
        Start.idle()
        assertEquals(null, login.findViewById<View>(R.id.etEmailInput))
        login.findViewById<View>(R.id.layoutCheck).performClick()
        login.findViewById<View>(R.id.loginWithEmail).performClick()
        Start.idle()
        login.findViewById<EditText>(R.id.etEmailInput).setText("cara@example.test")
        login.findViewById<View>(R.id.btnEmailContinue).performClick()
        Start.until("the mailed code") { server.lastEmailCode("cara@example.test") != null }
        val code = server.lastEmailCode("cara@example.test")!!

        val input = { login.findViewById<VerificationCodeInput>(R.id.codeInput).focusEditText()!! }
        input().setText(code.map { if (it == '0') '1' else '0' }.joinToString(""))
        Start.until("the server's answer") { shadowOf(app).latestPopupWindow?.let { "wrong code" in texts(it.contentView) } == true }
        Start.until("the input cleared") { input().text.isEmpty() }

        input().setText(code)
        Start.until("home") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(cara.id, UserContext.getCurrentUserId())
        val shown = Start.launch(shadowOf(app).nextStartedActivity)
        assertEquals(PostCommentDetailActivity::class.java.name, shown.javaClass.name)
    }
}
