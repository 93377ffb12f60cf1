/*
 * Shows a bottom sheet that loads the IRL feed filters from the server, lists each filter with its
 * options, and sends the chosen option back as soon as the user taps one. onViewCreated starts
 * loadFilters, which shows a loading state, fetches on the IO dispatcher, then installs a
 * FiltersAdapter whose callback leads to saveOption. Each filter row holds a nested OptionsAdapter
 * with single selection. A tap there moves the local checkmark first, then passes the option and
 * its parent filter's id up to saveOption.
 */
package pdb.app.user.irl.editor

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.ActionCell
import pdb.app.repo.irl.IRLFilter
import pdb.app.repo.irl.Option
import pdb.app.user.databinding.ItemPushNotificationsBinding
import pdb.app.user.databinding.SheetIrlFeedFilterBinding
import pdb.app.wording.R.string
import retrofit2.create
import unnamed.IrlApi
import unnamed.LoadState
import unnamed.ServiceFactory
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.getColorCompat
import unnamed.handleApiError
import unnamed.launchInLifecycle
import unnamed.reportError

class IRLFeedFilterSheet : BaseBottomSheetDialogFragment(
    cancelable = true
) {

    /**
     * Set in onCreateView. onViewCreated asserts that it is non-null, while setTopPadding uses
     * safe calls, so padding changes before inflation are simply skipped.
     */
    private var binding: SheetIrlFeedFilterBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SheetIrlFeedFilterBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This non-null copy is captured by the retry lambda and by every load it starts.
        val binding = binding!!

        binding.rvFilters.layoutManager = LinearLayoutManager(requireContext())
        // A retry reruns the whole load, including building a new adapter.
        binding.stateView.onErrorRetryClick = {
            loadFilters(binding)
        }
        loadFilters(binding)
    }

    override fun setTopPadding(view: View, topPadding: Int) {
        binding?.contentLayout?.run {
            setPadding(paddingLeft, topPadding, paddingRight, paddingBottom)
        }
    }

    private fun loadFilters(binding: SheetIrlFeedFilterBinding) {
        launchInLifecycle {
            binding.stateView.showState(LoadState.LOADING)
            // Any throwable from the request, from handleApiError or from the UI updates below
            // ends in reportError and the error state.
            runCatching {
                val filters = withContext(Dispatchers.IO) {
                    with(ServiceFactory.getRetrofit().create<IrlApi>()) {
                        val result = getIrlFilters(null)
                        result.error.handleApiError()
                        // A null results list becomes an empty list, so the sheet reports success
                        // with no rows instead of failing.
                        result.data.results ?: emptyList()
                    }
                }
                // The adapter passes (option, id), and that order is swapped here to match
                // saveOption(id, option).
                val adapter = FiltersAdapter { option, id ->
                    saveOption(id, option)
                }
                binding.rvFilters.adapter = adapter
                adapter.replaceAll(filters)
                binding.stateView.showState(LoadState.SUCCESS)
            }.onFailure {
                reportError(it)
                binding.stateView.showState(LoadState.ERROR)
            }
        }
    }

    /**
     * Sends a one-entry map from filter id to option id, with tab null. A success toast follows. A
     * failure is only reported, and the checkmark the user already moved stays where it is.
     */
    private fun saveOption(
        id: String,
        option: Option,
    ) {
        launchInLifecycle {
            runCatching {
                withContext(Dispatchers.IO) {
                    with(ServiceFactory.getRetrofit().create<IrlApi>()) {
                        val result = updateIrlFilters(
                            data = mapOf(
                                id to option.id
                            ),
                            tab = null
                        )
                        result.error.handleApiError()
                    }
                }
                AppToast.showSuccessMessage(getString(string.common_succes))
            }.onFailure {
                reportError(it)
            }
        }
    }

    /**
     * Builds one row per IRLFilter. onOptionCheck receives the tapped option and the id of the
     * filter that contains it.
     */
    class FiltersAdapter(
        val onOptionCheck: (option: Option, id: String) -> Unit
    ) : BaseAdapter<IRLFilter>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<IRLFilter> {
            return ViewHolder(
                binding = ItemPushNotificationsBinding.inflate(
                    requireLayoutInflater(),
                    parent,
                    false
                ),
                adapter = this
            )
        }

        class ViewHolder(
            private val binding: ItemPushNotificationsBinding,
            private val adapter: FiltersAdapter
        ) : BaseViewHolder<IRLFilter>(binding.root, adapter) {

            /**
             * The server's selection is applied on this holder's first bind and whenever it is bound
             * to a different filter. Later binds of the same filter keep whatever the user picked
             * locally.
             */
            private var firstBind = true

            /**
             * The id of the filter this holder last applied the server selection for. A different
             * incoming id means the holder was reused for another filter.
             */
            private var boundId: String? = null

            /**
             * Finds the parent filter from this outer holder's current safePosition. If that is
             * null, the tap is not forwarded.
             */
            private val optionsAdapter = OptionsAdapter { option, _ ->
                safePosition?.let { position ->
                    adapter.onOptionCheck(option, adapter.getItem(position).id)
                }
            }

            init {
                binding.rvOptions.run {
                    layoutManager = LinearLayoutManager(itemContext)
                    this.adapter = optionsAdapter
                    // With no item animator, checkmark changes are shown without change
                    // animations.
                    itemAnimator = null
                    clipToRoundedOutlineDp(12)
                    setBackgroundResource(color.bg_03)
                }
            }

            override fun bindDataWithPayloads(data: IRLFilter, position: Int, payloads: List<Any>?) {
                binding.tvTitle.text = data.title

                // The options are refreshed before the index lookup below, so the index refers to
                // the list the nested adapter now holds.
                optionsAdapter.refreshWithDiff(data.options)
                if (firstBind || boundId != data.id) {
                    // Example: with options [a, b, c] and selected equal to "b", index 1 is
                    // toggled. If selected matches no option, index is -1 and nothing is toggled.
                    val index = data.options.indexOfFirst { it.id == data.selected }
                    if (index >= 0) {
                        optionsAdapter.toggleSingleSelect(index)
                    }
                    firstBind = false
                    boundId = data.id
                }

                // A filter with no options shows only its title.
                binding.rvOptions.isVisible = data.options.isNotEmpty()
            }
        }
    }

    /**
     * Renders a filter's options as tappable rows with a checkmark. Rows are keyed by option id
     * through keyOf.
     */
    class OptionsAdapter(
        val onOptionCheck: (option: Option, position: Int) -> Unit
    ) : BaseAdapter<Option>() {
        override fun keyOf(position: Int): String {
            return getItem(position).id
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<Option> {
            // Each row is an ActionCell built in code, with its arrow hidden and a green 24dp
            // check image added as its custom child view.
            return ViewHolder(
                actionCell = ActionCell(parent.context).apply {
                    setArrowVisible(false)

                    addChildView(
                        child = PDBImageView(context).apply {
                            setImageResource(pdb.app.base.R.drawable.ic_chekced)
                            imageTintList = ColorStateList.valueOf(context.getColorCompat(color.pbdgreen_04))
                        },
                        width = 24.dp,
                        height = 24.dp,
                    )
                },
                adapter = this
            )
        }

        class ViewHolder(
            private val actionCell: ActionCell,
            private val adapter: OptionsAdapter
        ) : BaseViewHolder<Option>(actionCell, adapter) {

            /**
             * The cast relies on onCreateViewHolder having added a PDBImageView as the custom
             * view. The check is visible only for positions the adapter reports as selected.
             */
            override fun bindDataWithPayloads(data: Option, position: Int, payloads: List<Any>?) {
                actionCell.setActionText(data.display)
                (actionCell.customView!! as PDBImageView).isVisible = adapter.isSelected(position)
            }

            init {
                actionCell.run {
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        48.dp
                    )

                    // The local selection is updated before the callback runs, so the checkmark
                    // moves right away. The position argument is ignored by the FiltersAdapter
                    // holder.
                    setOnClickListener {
                        safePosition?.let { position ->
                            adapter.toggleSingleSelect(position)
                            adapter.onOptionCheck(
                                adapter.getItem(position),
                                position
                            )
                        }
                    }
                }
            }
        }
    }
}
