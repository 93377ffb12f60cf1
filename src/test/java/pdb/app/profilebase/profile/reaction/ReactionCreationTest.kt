/*
 * Drives reaction creation through the UI on a phone-sized window. A "love"/"Spot on" reaction by
 * the user and a "same"/"Fits well" reaction by another user are seeded on profile p1. The
 * profile's reaction panel is opened, and tapping its "Mistyped" option launches the reaction
 * screen. There, confirming right after tapping "Mistyped" leaves the screen open. Picking "Same
 * type", typing a comment and confirming closes it, and the store then holds exactly the user's
 * two reactions in that order.
 */
package pdb.app.profilebase.profile.reaction

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.repo.profile.reaction.ReactionBody
import pdb.app.wording.R
import stubserver.Reaction
import unnamed.ApiProvider
import unnamed.ProfileReactionApi

/** A profile's reaction panel opens the reaction screen, which sends the reaction picked with its comment, and nothing while none is picked. */
class ReactionCreationTest : AppTest() {

    /**
     * Waits for a semantics node with this text, invokes its OnClick action directly rather than
     * dispatching a touch, then idles so the click's effects settle.
     */
    private fun click(activity: Activity, text: String) {
        Start.until(text) { Screen.node(activity.window.decorView, text) != null }
        Screen.node(activity.window.decorView, text)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.idle()
    }

    // A phone-sized screen: the reaction screen loads the user's reactions once the end of its list shows.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aReactionPickedOnTheProfileIsSentWithItsComment() {
        val app = Start.screen(server)
        runBlocking { ApiProvider.create(ProfileReactionApi::class.java).addReaction("p1", ReactionBody("love", "Spot on")) }
        // Written straight into the store under userId "someone", so the filter at the end can
        // leave it out.
        server.store.reactions += Reaction("rc-other", "p1", "someone", "same", "Fits well")

        Router.toProfile("p1")
        val profile = Start.launch(shadowOf(app).nextStartedActivity)
        click(profile, app.getString(R.string.profile_reaction_close_title))
        Start.until("the others' comments") { "Fits well" in Screen.texts(profile) }
        click(profile, "Mistyped")
        val screen = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the user's earlier reaction") { "Spot on" in Screen.texts(screen) }

        click(screen, "Mistyped")
        click(screen, app.getString(R.string.common_confirm))
        // Confirming at this point must not close the screen.
        assertFalse(screen.isFinishing)

        click(screen, "Same type")
        val placeholder = Screen.node(screen.window.decorView, app.getString(R.string.profile_reaction_input_placeholder_v2))!!
        // Takes the first node from the placeholder upward that has a SetText action, which is the
        // text field holding the placeholder.
        val field = generateSequence(placeholder) { it.parent }.first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Clearly an INFP"))
        click(screen, app.getString(R.string.common_confirm))
        Start.until("the screen closes") { screen.isFinishing }
        // The filter keeps each reaction not by "someone". The expected list shows that the
        // earlier "love" reaction stays beside the new "same" one and is not replaced.
        val mine = server.store.reactions.filter { it.userId != "someone" }.map { it.reaction to it.comment }
        assertEquals(listOf("love" to "Spot on", "same" to "Clearly an INFP"), mine)
    }
}
