/*
 * Shows a bottom-sheet dialog whose Compose content displays a title and body held in a state
 * flow, first filled from the fragment arguments and later replaced by text built from the user's
 * MBTI and a configured MBTI list. Once the view exists, it tracks a show event, sets a black
 * navigation bar and starts combining user config with user info. Tapping the content tracks a
 * click, calls PDBHybirdActivity.launchBubble and dismisses the sheet.
 */
package pdb.app.fundation.components.compose

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.common.web.PDBHybirdActivity
import pdb.app.wording.R
import unnamed.BubbleFeatureCallContent
import unnamed.launchInLifecycle
import unnamed.lazyNone
import unnamed.setWindowNavBarColor
import unnamed.track

internal class BubbleFeatureCallSheet : BaseBottomSheetDialogFragment() {
    private data class Wording(
        val title: String,
        val content: String
    )

    /**
     * The block reads the fragment arguments, so they must be set before first access; a missing
     * "title" or "content" key becomes an empty string.
     */
    private val wording: MutableStateFlow<Wording> by lazyNone {
        MutableStateFlow(
            Wording(
                title = requireArguments().getString("title") ?: "",
                content = requireArguments().getString("content") ?: ""
            )
        )
    }

    /**
     * Left empty, so any padding passed in is ignored by this sheet.
     */
    override fun setBottomPadding(padding: Int) {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).also {
            it.setContent {
                val wording by wording.collectAsState()
                BubbleFeatureCallContent(
                    title = wording.title, content = wording.content
                ) {
                    track("bubbleReminderClick")
                    PDBHybirdActivity.launchBubble(requireContext())
                    // Allowing state loss lets the sheet close even after its state has been
                    // saved.
                    dismissAllowingStateLoss()
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        track("bubbleReminderShow")

        dialog?.window?.let {
            it.setWindowNavBarColor(Color.BLACK)
            WindowInsetsControllerCompat(it, view).isAppearanceLightNavigationBars = false
        }

        launchInLifecycle {
            val userContext = UserContext.getInstance()
            val userConfigState = userContext.userConfigState
            val userInfoState = userContext.ensureUserInfoState()

            val mbtiListFlow = userConfigState.map {
                // An absent or empty list falls back to two defaults; only the first and last
                // entries are used, so ["INFP"] fills both slots with INFP.
                it.bubblePageMBTI?.takeIf { list -> list.isNotEmpty() } ?: listOf("INFJ", "ENFJ")
            }
            // Null user info is skipped, and a user without an MBTI gets "wanderer" in the title.
            val mbtiStringFlow = userInfoState.filterNotNull().map {
                it.mbti() ?: "wanderer"
            }

            // The combined flow emits nothing until both sources have emitted, then rebuilds the
            // wording whenever either one changes.
            val wordingFlow = mbtiListFlow.combine(mbtiStringFlow) { mbtiList, mbtiString ->
                Wording(title = getString(R.string.bubble_feature_call_title, mbtiString),
                    content = getString(
                        R.string.bubble_feature_call_content, mbtiList.first(), mbtiList.last()
                    ))
            }
            // Each new Wording replaces the state value, which redraws the ComposeView text.
            wordingFlow.collectLatest {
                wording.value = it
            }
        }
    }

}
