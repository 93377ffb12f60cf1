/*
 * A bottom sheet that lets the user save or unsave an item, identified by user ID, source and
 * source ID, into one of their collection folders. The adapter's load-more hook asks the view
 * model for folders, and the view model's state flow then drives both the state layout and the
 * folder list. Tapping a folder enqueues a save task with the flipped saved flag, flips the row
 * locally and closes the sheet. A static create-folder row opens a separate creation sheet. Open
 * it through showSheet so the "args" entry exists before onViewCreated reads it.
 */
package pdb.app.common.collections

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.StaticLayoutAdapter
import pdb.app.common.R
import pdb.app.common.UserContext
import pdb.app.common.databinding.SheetPickCollectionFolderBinding
import unnamed.CollectionSaveTask
import unnamed.CollectionFolder
import unnamed.OnItemClickListener
import unnamed.launchInLifecycle
import unnamed.lazyNone

class PickCollectionFolderSheet : BaseBottomSheetDialogFragment(), OnItemClickListener,
    View.OnClickListener {

    companion object {

        fun showSheet(
            fm: FragmentManager,
            args: PickCollectionArgs
        ): PickCollectionFolderSheet {
            val sheet = PickCollectionFolderSheet()
            // Arguments go in the fragment's bundle rather than a field, so they are restored when
            // the fragment is recreated.
            sheet.arguments = Bundle().apply {
                putParcelable("args", args)
            }
            sheet.show(fm, PickCollectionFolderSheet::class.java.simpleName)
            return sheet
        }

    }

    private var binding: SheetPickCollectionFolderBinding? = null
    private val folderAdapter = PickFolderAdapter()
    private var createFolderView: View? = null

    /**
     * Read lazily on first access, so it needs the bundle set by showSheet; a missing bundle or a
     * value of another type throws.
     */
    private val argsLazy = lazyNone {
        requireArguments().getParcelable<Parcelable>("args") as PickCollectionArgs
    }

    private val args: PickCollectionArgs
        get() = argsLazy.value

    private val viewModel: PickCollectionFolderViewModel by viewModels()

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.layoutCreateCollection -> {
                // The sheet is collapsed before the creation sheet is shown on the parent fragment
                // manager.
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                CreateCollectionSheet.newInstance(parentFragmentManager, null)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflate = SheetPickCollectionFolderBinding.inflate(inflater, container, false)
        binding = inflate
        return inflate.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet bails out only when both source and sourceID are empty; if just one is empty,
        // loading still goes ahead.
        if (args.source.isEmpty() && args.sourceID.isEmpty()) {
            AppToast.showCommonError()
            this.dismissAllowingStateLoss()
            return
        }
        val binding = this.binding!!
        binding.recyclerView.itemAnimator = null
        // Keeps the state layout at least half the screen tall, for example 1200 px on a 2400 px
        // display.
        binding.stateLayout.minimumHeight = resources.displayMetrics.heightPixels / 2
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The load-more callback only starts the fetch; the rows themselves are filled from the
        // view model state collected further down.
        binding.recyclerView.adapter = folderAdapter.configureLoadMore(
            lifecycle = lifecycle,
            autoFillResult = false,
            needFooterEnd = false,
            needLoadingUI = false
        ) {
            viewModel.fetchFolders(
                userId = args.userId,
                source = args.source,
                sourceId = args.sourceID,
            )
        }.apply {
            addAdapter(
                1, StaticLayoutAdapter(
                    layoutResId = R.layout.view_create_folder,
                    binder = {
                        it.isVisible = false
                        createFolderView = it
                        it.setOnClickListener(this@PickCollectionFolderSheet)
                    }
                )
            )
        }
        folderAdapter.callback = this
        // Retry clears the view model first, then resets the adapter so loading starts again.
        binding.stateLayout.setOnErrorRetryClick {
            viewModel.reset()
            folderAdapter.reset(true)
        }
        this.launchInLifecycle {
            viewModel.state.collect { folderResult ->
                binding.stateLayout.setState(folderResult.state)
                (folderResult.result as List<CollectionFolder>?)?.also {
                    folderAdapter.refreshWithDiff(it, true)
                    // visible create entry when not full
                    createFolderView?.isVisible = it.size < 16
                }
            }
        }
        bottomSheetBehavior?.skipCollapsed = true
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Only clicks on a folder row's folderRoot act; other views and adapters are ignored.
        if (adapter is PickFolderAdapter && view.id == R.id.folderRoot) {
            val item = folderAdapter.getItem(position)
            // The task carries !item.isSaved, read before toggleSaved flips the flag, so a saved
            // folder sends false.
            UserContext.get().tracker.enqueue(
                CollectionSaveTask(
                    args.userId,
                    args.source,
                    args.sourceID,
                    item.id,
                    item.itemId,
                    item.name,
                    !item.isSaved
                )
            )
            folderAdapter.toggleSaved(position)
            this.dismissAllowingStateLoss()
        }
    }


}
