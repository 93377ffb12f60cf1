/*
 * Cancelable bottom sheet that shows one string. newInstance both builds and shows the sheet,
 * passing the text as the "content" argument that onCreateView reads back. onViewCreated then
 * fixes the root view's height to the peek height.
 */
package pdb.app.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.databinding.FragmentSheetSimpleTextBinding
import unnamed.withArgs

class SimpleTextSheet() : BaseBottomSheetDialogFragment(
    cancelable = true
) {

    companion object {

        /**
         * Returns a sheet that is already shown under the tag "SimpleTextSheet".
         */
        fun newInstance(fm: FragmentManager, content: String): SimpleTextSheet {
            val sheet = SimpleTextSheet()
            sheet.withArgs { putString("content", content) }
            sheet.show(fm, "SimpleTextSheet")
            return sheet
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentSheetSimpleTextBinding.inflate(layoutInflater, container, false)
        binding.textView.text = requireArguments().getString("content")

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if getPeekHeight returns null, so a peek height must be available by the
        // time the view exists.
        view.layoutParams = view.layoutParams.also { it.height = getPeekHeight()!! }
    }
}
