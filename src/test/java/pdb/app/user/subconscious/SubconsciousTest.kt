package pdb.app.user.subconscious

import android.app.Application
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import com.android.billingclient.api.ProxyBillingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.billing.PlayPurchaseTest
import pdb.app.common.UserContext
import unnamed.SubconsciousPage

/**
 * The inbox's fortune entrance (Router.toSubconscious) opens the screen with its question cards; a typed question
 * spends the user's one token, its reading's summary turns to the analysis and is liked, and closing it goes back to
 * the question; the next typed question, with no token left, leads to the token packs instead of the server, and
 * closing them (or going back) keeps that question in the field; a pack bought through Play, once the server redeems it,
 * brings its tokens and the question back.
 */
class SubconsciousTest : AppTest() {

    @Test
    fun askAQuestionLikeTheReadingThenRunOutOfTokens() {
        val app: Application = Start.screen(server, "ada@example.test")
        server.store.user("u1").questionTokens = 1
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        PlayPurchaseTest.playIsInstalled(app, listOf("1" to 990000, "5" to 3990000).map { (n, micros) ->
            """{"productId":"qtn_$n","type":"inapp","title":"$n","name":"$n","description":"",""" +
                """"oneTimePurchaseOfferDetails":{"priceAmountMicros":$micros,"priceCurrencyCode":"USD","formattedPrice":"$micros"}}"""
        })
        Start.until("the user's type") { UserContext.current().ensureUserInfo().value?.mbti() != null }

        Router.toSubconscious()
        val screen = Start.launch(shadowOf(app).nextStartedActivity) as SubconsciousActivity
        val root = screen.window.decorView
        fun tap(text: String) = Screen.node(root, text)!!.config[SemanticsActions.OnClick].action!!.invoke()
        fun roots(v: android.view.View): List<RootForTest> = if (v is RootForTest) listOf(v)
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
        fun ask(question: String) {
            val field = roots(root).flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.first { SemanticsActions.SetText in it.config }
            field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(question))
            Start.idle(1)
        }
        // The clickable nodes on screen, in the order they are laid out.
        fun clickables() = roots(root).flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.filter { SemanticsActions.OnClick in it.config }
        // The node laid out right after the one that shows [text] (an icon beside its label).
        fun tapAfter(text: String) {
            val node = Screen.node(root, text)!!
            val siblings = node.parent!!.children
            siblings[siblings.indexOfFirst { it.id == node.id } + 1].config[SemanticsActions.OnClick].action!!.invoke()
        }
        Start.until("the question cards and the token") {
            Screen.texts(screen).containsAll(listOf("Will I find a new friend this month?", "What should I focus on at work?", "1"))
        }

        ask("Will it rain?")
        tap("Subconscious ask action")
        Start.until("the reading") { Screen.texts(screen).any { it.endsWith("will answer \"Will it rain?\".") } }
        tap("Subconscious view detail result")
        Start.until("the reading's analysis") { "As INTJ you already know the first step." in Screen.texts(screen) }
        tapAfter("Subconscious result vote text")
        Start.until("the like on the server") { server.store.fortunes.values.single().feedback == "like" }
        assertEquals("Will it rain?", server.store.fortunes.values.single().question)

        clickables().last().config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("no token left") { "0" in Screen.texts(screen) }
        ask("Will it snow?")
        tap("Subconscious ask action")
        Start.idle()
        assertEquals(SubconsciousPage.Purchased, SubconsciousActivity.getViewModel(screen).state.value!!.page)
        assertTrue("Will I find a new friend this month?" !in Screen.texts(screen))
        assertEquals(1, server.store.fortunes.size)

        // Closing the token packs goes back to the question cards, with the unasked question kept in the field.
        tap("CLOSE")
        Start.until("the cards and the kept question") {
            Screen.texts(screen).containsAll(listOf("Will I find a new friend this month?", "Will it snow?"))
        }

        // Back from the token packs leads to the question too, and asking again with no token shows the packs again.
        tap("Subconscious ask action")
        Start.until("the token packs again") { "CLOSE" in Screen.texts(screen) }
        screen.onBackPressedDispatcher.onBackPressed()
        Start.until("the question cards again") { "Will I find a new friend this month?" in Screen.texts(screen) }
        ask("Will it snow?")
        tap("Subconscious ask action")
        Start.until("the token packs once more") { "CLOSE" in Screen.texts(screen) }
        assertEquals(1, server.store.fortunes.size)

        // The server's default pack is bought through Play; once the server redeems it, its tokens show with the kept question.
        tap("Subconscious purchase buy 5 questions")
        Start.until("Play's purchase screen") { shadowOf(app).nextStartedActivity?.component?.className == ProxyBillingActivity::class.java.name }
        PlayPurchaseTest.playDelivers(app, "u1", "qtn_5", "qtn-token-1")
        Start.until("the bought tokens and the kept question") { Screen.texts(screen).containsAll(listOf("5", "Will it snow?", "Will I find a new friend this month?")) }
        assertEquals(5, server.store.user("u1").questionTokens)
    }
}
