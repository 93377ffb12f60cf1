/*
 * Shows a bottom sheet in Compose where the user edits in-person matching preferences, backed by
 * IRLPreferenceViewModel. onViewCreated reads the "tabId" argument, stores it in selectedTabState
 * and passes it to the view model's selectTab. The Compose content collects the view model's
 * uiState and hosts a small navigation graph. The root route shows the filters and opens the
 * personality, geo or relation sub-screens, and each sub-screen writes choices back through
 * selectFilterOption. A separate collector tied to the lifecycle watches updateState to show or
 * hide a loading indicator.
 */
package pdb.app.user.irl.preference

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.fundation.LanguagePickerSheetV2
import pdb.app.user.setting.ConnectBySwitcherSheet
import pdb.app.wording.R as LR
import unnamed.BottomSheetDecor
import unnamed.GeoScreen
import unnamed.LoadState
import unnamed.PersonalityScreen
import unnamed.PreferenceRoot
import unnamed.RelationScreen
import unnamed.WindowBlurHelper
import unnamed.getColorInt
import unnamed.launchInLifecycle
import unnamed.getViewModel
import unnamed.withAlpha

class IRLPreferenceSheet: BaseBottomSheetDialogFragment(){

    /**
     * Created lazily on first access, so the view model is only looked up once the fragment uses
     * it from its content or from onViewCreated.
     */
    private val viewModel by lazy { getViewModel(IRLPreferenceViewModel::class.java, true) }

    /**
     * Holds the tabId argument and stays null when none is passed. The value "soul" hides four
     * filters on the root screen and skips the sheet state change in onViewCreated.
     */
    private val selectedTabState = mutableStateOf<String?>(null)

    /**
     * Overridden with an empty body, so any bottom padding the base class passes in is ignored.
     */
    override fun setBottomPadding(padding: Int) {

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Dialog.getWindow can return null, and the safe call then skips this styling.
        dialog.window?.apply {
            // make navigation bar match the sheet background
            navigationBarColor = getColorInt(R.color.window_bg)
            // The background drawable is black with alpha 0, which makes it fully transparent.
            WindowBlurHelper(
                context = requireContext(),
                window = this,
                backgroundDrawable = ColorDrawable(Color.BLACK.withAlpha(0f))
            )
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        setBackgroundResource(R.drawable.bg_window_sheet)
    }.apply {
        setContent {
            // Remembered across recompositions, so the back stack is not reset each time uiState
            // changes.
            val navController = rememberNavController()
            BottomSheetDecor(
                bgColor = colorResource(R.color.window_bg),
            ) {
                // Read here, above NavHost, so every uiState emission recomposes whichever route
                // is showing with fresh filter values.
                val uiState = viewModel.uiState.collectAsState().value

                NavHost(navController, "root") {
                    composable("root") {
                        // Example: with tabId "soul", isSoulTab is true and each takeIf returns
                        // null. PreferenceRoot then gets null for gender, personality, geo and
                        // relation, while connect-by and the language values still pass through.
                        val isSoulTab = selectedTabState.value == "soul"
                        val gender = uiState.genderFilter.takeIf { !isSoulTab }
                        val personality = uiState.personalityFilter.takeIf { !isSoulTab }
                        val geo = uiState.geoFilter.takeIf { !isSoulTab }
                        val relation = uiState.relationshipFilter.takeIf { !isSoulTab }
                        // onRequestLoad reads tabId from the arguments again instead of from
                        // selectedTabState, repeating the selectTab call from onViewCreated.
                        // requireArguments throws if the sheet was created without arguments.
                        PreferenceRoot(
                            genderFilter = gender,
                            personalityFilter = personality,
                            geoFilter = geo,
                            relationFilter = relation,
                            connectByFilter = uiState.connectByFilter,
                            languagesFilter = uiState.languagesFilter,
                            languagesSelected = uiState.languagesSelected,
                            loadState = uiState.initState,
                            onRequestToPersonality = { navController.navigate(route = personalityRoute) },
                            onRequestToGeo = { navController.navigate(route = geoRoute) },
                            onRequestToRelation = { navController.navigate(route = relationRoute) },
                            onRequestSetGender = { filter, option -> viewModel.selectFilterOption(filter, option) },
                            onRequestConnectBy = { ConnectBySwitcherSheet().show(parentFragmentManager, "ConnectBySwitcherSheet") },
                            onRequestLoad = { viewModel.selectTab(requireArguments().getString("tabId")) },
                            onRequestAddLanguage = {
                                LanguagePickerSheetV2.show(
                                    parentFragmentManager,
                                    null,
                                    getString(LR.string.irl_pref_section_languages),
                                    onPicked = { language ->
                                        viewModel.addLanguage(language)
                                    },
                                )
                            },
                            onRequestDeleteLanguage = { language -> viewModel.removeLanguage(language) },
                        )
                    }
                    composable(
                        route = personalityRoute,
                        enterTransition = { slideInHorizontally() },
                        exitTransition = { slideOutHorizontally() }
                    ) {
                        // While personalityFilter is null this route draws nothing. Once a later
                        // uiState supplies the filter, the screen appears on recomposition.
                        val item = uiState.personalityFilter
                        item?.also { filter ->
                            PersonalityScreen(
                                filter = filter,
                                onNavBackClick = { navController.popBackStack() },
                                onSelected = { viewModel.selectFilterOption(filter, it) }
                            )
                        }
                    }
                    composable(
                        route = geoRoute,
                        enterTransition = { slideInHorizontally() },
                        exitTransition = { slideOutHorizontally() }
                    ) {
                        // Same null rule as the personality route, applied to geoFilter.
                        val item = uiState.geoFilter
                        item?.also { filter ->
                            GeoScreen(
                                filter = filter,
                                onNavBackClick = { navController.popBackStack() },
                                onSelected = { viewModel.selectFilterOption(filter, it) }
                            )
                        }
                    }
                    composable(
                        route = relationRoute,
                        enterTransition = { slideInHorizontally() },
                        exitTransition = { slideOutHorizontally() }
                    ) {
                        // Same null rule as the personality route, applied to relationshipFilter.
                        val item = uiState.relationshipFilter
                        item?.also { filter ->
                            RelationScreen(
                                filter = filter,
                                onNavBackClick = { navController.popBackStack() },
                                onSelected = { viewModel.selectFilterOption(filter, it) }
                            )
                        }
                    }
                }

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The behavior is nullable and the safe call skips the change if it is absent. With
        // skipCollapsed set, hiding the sheet does not stop at the collapsed state.
        bottomSheetBehavior?.skipCollapsed = true
        // The also block runs only for a non-null tabId, so selectedTabState stays null when the
        // argument is missing. selectTab is still called with null in that case.
        viewModel.selectTab(requireArguments().getString("tabId")?.also {
            selectedTabState.value = it
        })

        // Must come after the assignment above, because this check reads the value that assignment
        // sets.
        if (selectedTabState.value != "soul") {
            bottomSheetBehavior?.state = 6
        }

        // Every uiState emission is mapped to its updateState. Because of this, dismissLoading can
        // run on each emission that is not LOADING, not only when loading ends.
        launchInLifecycle {
            viewModel.uiState.map { it.updateState }.collectLatest {
                if (it == LoadState.LOADING) showLoading()
                else dismissLoading()
            }
        }
    }

    /**
     * Each route string is used both when its destination is registered in NavHost and in the
     * matching navigate call, so the two must stay identical.
     */
    companion object {
        private const val personalityRoute = "personality"
        private const val geoRoute = "geo"
        private const val relationRoute = "relation"
    }
}
