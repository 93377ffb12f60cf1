package pdb.app.profilebase.profile.reaction

import android.view.View
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.repo.profile.reaction.ReactionBody
import pdb.app.wording.R
import unnamed.ApiProvider
import unnamed.ProfileReactionApi

/** The user's own reaction, opened from the profile's reaction panel, is deleted from the comment screen's menu. */
class ReactionCommentListTest : AppTest() {

    private fun click(root: View, text: String) {
        Start.until(text) { Screen.node(root, text) != null }
        Screen.node(root, text)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.idle()
    }

    /** The windows shown over the activity (a Compose Popup is one). */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        return (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun ownReactionIsDeletedFromTheMenu() {
        val app = Start.screen(server)
        runBlocking { ApiProvider.create(ProfileReactionApi::class.java).addReaction("p1", ReactionBody("love", "Spot on")) }
        Router.toProfile("p1")
        val profile = Start.launch(shadowOf(app).nextStartedActivity)
        click(profile.window.decorView, app.getString(R.string.profile_reaction_close_title))
        click(profile.window.decorView, "Spot on")
        val screen = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the reaction shown") { "Spot on" in Screen.texts(screen) }

        // The top bar's more icon: the first tappable image (the back icon is the text "‹").
        val more = Screen.views(screen.window.decorView).filterIsInstance<RootForTest>()
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .first { SemanticsActions.OnClick in it.config && it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("") }
        // The menu's popup window draws frame after frame: they come only as the clock moves, or one idle would draw them all.
        ShadowChoreographer.setPaused(true)
        more.config[SemanticsActions.OnClick].action!!.invoke()
        var menu: View? = null
        Start.until("the menu's delete") { menu = windows().firstOrNull { Screen.node(it, "Delete") != null }; menu != null }
        click(menu!!, "Delete")

        Start.until("deleted on the server") { server.store.reactions.none { it.comment == "Spot on" } }
        Start.until("gone from the screen") { "Spot on" !in Screen.texts(screen) }
        screen.finish()
        profile.finish()
    }
}
