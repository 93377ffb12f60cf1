/*
 * Fragment for the soul page. It drives analytics, starts SoulViewModel once its view exists, and
 * hosts the Compose content. The view models are resolved lazily with activityModel = true, so the
 * first access must happen while the fragment is attached. Other files reach these view models
 * through public properties, as refreshSoulPage does.
 */
package pdb.app.user.irl.soul

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import pdb.app.base.ui.BaseComposeFragment
import pdb.app.chat.groups.RecommendGroupChatViewModel
import pdb.app.profilebase.board.explore.ExploreBoardViewModel
import pdb.app.user.irl.HomeConnectTabFragment
import unnamed.Analytics3
import unnamed.LocalColors

class SoulPagerFragment : BaseComposeFragment() {
    val soulViewModel by lazy {
        getViewModel(SoulViewModel::class.java, activityModel = true) as SoulViewModel
    }
    val recommendGroupChatViewModel by lazy {
        getViewModel(
            RecommendGroupChatViewModel::class.java,
            activityModel = true
        ) as RecommendGroupChatViewModel
    }
    private val exploreBoardViewModel by lazy {
        getViewModel(ExploreBoardViewModel::class.java, activityModel = true) as ExploreBoardViewModel
    }

    /**
     * By default the lambda returns Unit, not null.
     */
    var fallbackProvider: () -> Any? = {}

    // Forwards the tab switch to the hosting connect tab, if any.
    fun switchHomeTab(unionTab: Int, connectSubTab: Int) {
        (parentFragment as? HomeConnectTabFragment)?.switchTab(unionTab, connectSubTab)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume. The view event in onViewCreated runs only once per created
        // view.
        Analytics3.countEvent("connectSoulView")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics3.countEvent("connectSoulCreated")
        // start is tied to viewLifecycleOwner, so its work follows the view's lifetime and not the
        // fragment's.
        soulViewModel.start(requireContext(), viewLifecycleOwner)
    }

    override fun createContent(): @Composable () -> Unit = {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        val lifecycleOwner = LocalLifecycleOwner.current.lifecycle
        CompositionLocalProvider(
            LocalColors provides LocalColors.current
        ) {
            // It passes the view's Lifecycle, despite the variable's name.
            SoulPagerContent(lifecycleOwner)
        }

    }
}
