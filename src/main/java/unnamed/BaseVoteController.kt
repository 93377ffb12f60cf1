/*
 * Loads vote system configurations in a coroutine launched on the page, publishes each load state,
 * and feeds every non-null result into the picker view. Construction starts loading at once and
 * wires picker clicks to a selection sheet. When a pick comes back, the chosen items replace the
 * option's picks, the loading flag is set, the row is refreshed, and the subclass reacts through
 * onOptionSelected. Subclasses can hide options through isOptionVisible.
 */
package unnamed

import androidx.collection.ArrayMap
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import pdb.app.base.ui.ColOptionSelectSheet
import pdb.app.base.wigets.OptionPickerListView
import pdb.app.common.BaseUserFragment
import pdb.app.repo.analysis.VoteSystemConfig

abstract class BaseVoteController constructor(
    val profileId: String,
    val systemPicker: OptionPickerListView,
    val page: BaseUserFragment<*>,
    val onReady: (() -> Unit)? = null,
    private val onSystemsLoaded: ((List<VoteSystemConfig>) -> Unit)? = null,
) {
    val repository = VoteRepository()
    val tag = "VoteController"
    /**
     * Holds every loaded config by id(), including ones hidden from the picker; later loads
     * overwrite matching ids but never remove old entries.
     */
    private val systemsById = ArrayMap<String, VoteSystemConfig>()
    private val loadingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Exposes loadingFlow directly; within this class it only ever changes from false to true,
     * once a pick is applied.
     */
    val confirmEnabled: StateFlow<Boolean> = loadingFlow
    private val systemsFlow: MutableStateFlow<ResultState<List<VoteSystemConfig>>> = MutableStateFlow(
        ResultState.Companion.idle()
    )
    val systems: StateFlow<ResultState<List<VoteSystemConfig>>> = systemsFlow

    init {
        loadSystems()

        systemPicker.onOptionClick = { option, position ->
            ColOptionSelectSheet.Launcher.show(
                page.childFragmentManager,
                option
            ) {
                // Old picks are cleared first, so a null result from the sheet leaves the option
                // with no picks; each returned item is also cleared before being added.
                option.clearPicked()
                it?.forEach { optionItem ->
                    optionItem.clearPicked()
                    option.addPickedOption(optionItem)
                }
                loadingFlow.value = true
                systemPicker.refreshItem(position)
                onOptionSelected(option)
            }
        }
    }

    abstract fun onOptionSelected(option: OptionPickerListView.Option)

    open fun isOptionVisible(option: OptionPickerListView.Option): Boolean { return true }

    fun loadSystems() {
        page.launch {
            // A failed load is logged and becomes a failed state, so collection ends quietly
            // instead of throwing out of the launch.
            VoteRepository.getSystems(repository).catch {
                logError(it)
                emit(ResultState.Companion.failed())
            }.conflate().onEach {
                systemsFlow.value = it
                it.result?.let { items ->
                    items.forEach { config ->
                        config.clearPicked()
                    }
                    // The callback runs on Dispatchers.Default, so it must not touch views.
                    withContext(Dispatchers.Default) {
                        onSystemsLoaded?.invoke(items)
                    }
                }
            }.map { it.result }.filterNotNull().collect {
                systemPicker.visibility = View.VISIBLE
                systemPicker.setOptions(
                    it.filter { isOptionVisible(it) }
                )
                it.forEach { config ->
                    systemsById[config.id()] = config
                }
                // Fires after each non-null result, so it runs again if the repository emits more
                // than once.
                onReady?.invoke()
            }
        }
    }
}
