/*
 * Shows a bottom sheet that either creates a new collection or edits an existing one, depending on
 * whether an "id" argument was given. newInstance packs the id, title and content into the
 * arguments and shows the sheet. onViewCreated fills the two fields from those arguments, sizes
 * the sheet to the screen height and wires the confirm button. The button stays dimmed until the
 * name is non-blank. onClick then sends an update or a create request, posts an event and
 * dismisses the sheet, or re-enables the button if the error handler reports a failure.
 */
package pdb.app.common.collections

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.R.color
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.R
import pdb.app.common.databinding.SheetCreateCollectionBinding
import pdb.app.common.track.Track
import pdb.app.repo.collections.CollectionData
import pdb.app.repo.collections.CreateCollectionBody
import pdb.app.wording.R.string
import unnamed.ApiProvider
import unnamed.CollectionCreated
import unnamed.CollectionService
import unnamed.CollectionUpdated
import unnamed.EventBusPoster
import unnamed.FragmentUtils
import unnamed.clipToRoundedOutlineDp
import unnamed.handleError
import unnamed.launchInLifecycle
import unnamed.setDimmedEnabled
import unnamed.setTextKeepCursor
import unnamed.setupLengthHint

class CreateCollectionSheet : BaseBottomSheetDialogFragment(false, true, false),
    View.OnClickListener {

    companion object {

        /**
         * The sheet is shown at once, tagged with the class simple name. A null or empty id makes
         * it a create sheet; any other id makes it an edit sheet.
         */
        fun newInstance(
            fm: FragmentManager, id: String?, title: String? = null, content: String? = null
        ): CreateCollectionSheet {
            val sheet = CreateCollectionSheet()
            val bundle = Bundle()
            bundle.putString("id", id)
            bundle.putString("title", title)
            bundle.putString("content", content)
            sheet.arguments = bundle
            sheet.show(fm, CreateCollectionSheet::class.java.simpleName)
            return sheet
        }

        // Swallows the enter key so the name field stays single-line
        private fun isEnterKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
            // Only the key code is checked, so both the down and up events of enter are consumed.
            // Every other key returns false and reaches the field as usual.
            return keyCode == KeyEvent.KEYCODE_ENTER
        }
    }

    /**
     * Read once, on first access. requireArguments throws if no arguments were set, and
     * newInstance always sets them.
     */
    private val collectionId: String? by lazy {
        requireArguments().getString("id")
    }

    override fun getPeekHeight(): Int? = null

    var binding: SheetCreateCollectionBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        val window = d.window
        // Lets the dialog window resize when the soft keyboard opens, instead of being covered by
        // it.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return d
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SheetCreateCollectionBinding.inflate(layoutInflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding!!) {
            val isEmptyId = collectionId.isNullOrEmpty()
            tvTitle.setText(if (isEmptyId) string.create_a_collection else string.edit_your_collection)
            etDesc.setTextKeepCursor(requireArguments().getString("content"))
            etName.setTextKeepCursor(requireArguments().getString("title"))
            etName.requestFocus()
            etName.clipToRoundedOutlineDp(8)
            etDesc.clipToRoundedOutlineDp(8)
            // Starts disabled because the name may be empty; the length-hint callbacks below
            // re-evaluate it on each edit.
            tvConfirm.setDimmedEnabled(false)
            tvConfirm.setBackgroundColor(FragmentUtils.getColor(this@CreateCollectionSheet, color.pbdgreen_04))
            // A name of three spaces has length 3 but is blank, so the button stays dimmed until a
            // visible character is typed.
            tvNameLengthHint.setupLengthHint(etName, maxLength = 50, hintThreshold = 12) { length ->
                tvConfirm.setDimmedEnabled(length > 0 && !etName.text.isBlank())
            }
            // Description edits re-check only the name, so an empty description never blocks
            // confirming.
            tvDescLengthHint.setupLengthHint(etDesc, maxLength = 300, hintThreshold = 12) { _ ->
                tvConfirm.setDimmedEnabled(!etName.text.isBlank())
            }
            etName.setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
                isEnterKey(v, keyCode, event)
            }
            tvConfirm.setOnClickListener(this@CreateCollectionSheet)
            // Setting the root to the full display height and expanding the behavior opens the
            // sheet at full height rather than at a peek height.
            val layoutParams = root.layoutParams as ViewGroup.LayoutParams
            layoutParams.height = resources.displayMetrics.heightPixels
            root.layoutParams = layoutParams
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.tvConfirm) {
            launchInLifecycle {
                // Copies the field into a local so later calls use one non-null reference. A null
                // binding ends the click without sending a request.
                val binding = binding ?: return@launchInLifecycle
                // Loading is reset only on the error paths. On success the sheet is dismissed
                // instead.
                binding.tvConfirm.loading = true
                val title = binding.etName.text.toString().trim()
                val desc = binding.etDesc.text.toString().trim()
                val request = CreateCollectionBody(title, desc)
                val api = ApiProvider.retrofit.create(CollectionService::class.java)
                val cId = collectionId
                // An empty id counts as create, matching the title chosen in onViewCreated.
                if (!cId.isNullOrEmpty()) {
                    val result = api.updateCollection(cId, request)
                    // A true result from handleError means the request failed. The button is
                    // re-armed so the user can retry.
                    if (result.error.handleError()) {
                        binding.tvConfirm.loading = false
                        return@launchInLifecycle
                    }
                    EventBusPoster.post(CollectionUpdated(cId, request.title, request.description))
                    dismissAllowingStateLoss()
                } else {
                    val result = api.createCollection(request)
                    if (result.error.handleError()) {
                        binding.tvConfirm.loading = false
                        return@launchInLifecycle
                    }
                    val collectionData = result.data as CollectionData
                    EventBusPoster.post(CollectionCreated(collectionData.collection))
                    Track.instance.createFolder()
                    dismissAllowingStateLoss()
                }
            }
        }
    }
}
