package pdb.app.user.subconscious

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import pdb.app.common.BaseUserActivity
import unnamed.AppTheme
import unnamed.SubconsciousComposableSingletons
import unnamed.SubconsciousPage

/**
 * The subconscious screen (route /pdb/subconscious): ask a question or pick a question card, wait for
 * the reading, like or dislike it, and buy question tokens when none are left.
 */
class SubconsciousActivity : BaseUserActivity() {

    companion object {
        fun getViewModel(activity: SubconsciousActivity): SubconsciousViewModel = activity.getViewModel()

        /** Keeps where the loading page's video was placed in the window. */
        fun setVideoOffset(state: MutableState<Offset>, offset: Offset) {
            state.value = offset
        }
    }

    @get:JvmName("viewModelValue")
    private val viewModel by viewModels<SubconsciousViewModel>()

    fun getViewModel(): SubconsciousViewModel = viewModel

    override fun onUserReady(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            viewModel.loadMainScreen(intent.getStringExtra("id").orEmpty())
        }
        setContent {
            AppTheme {
                ScreenContent(this)()
            }
        }
    }

    @Composable
    fun SubconsciousScreen() {
        val state = viewModel.state.observeAsState().value ?: return
        val navController = rememberNavController()
        val videoOffset = remember { mutableStateOf(Offset.Zero) }
        Box(modifier = Modifier.fillMaxSize()) {
            AnimatedContent(targetState = state.page, label = "background", content = SubconsciousComposableSingletons.pageContent)
            NavHost(
                navController = navController,
                startDestination = SubconsciousPage.Main.tag,
                builder = SubconsciousNavGraphBuilder(state, this@SubconsciousActivity, videoOffset),
            )
            // Missing profile parts are asked for over the page.
            AnimatedVisibility(visible = state.missing != null) {
                SubconsciousContent(state, this@SubconsciousActivity)(this)
            }
        }
        // Each page the view model names is navigated to.
        LaunchedEffect(state.page) { NavigateEffect(navController, state)() }
        // Back from another page returns to the main page through the view model, so that the page it
        // names and the one shown stay the same.
        BackHandler(enabled = state.page != SubconsciousPage.Main) { viewModel.setPage(SubconsciousPage.Main) }
    }
}
