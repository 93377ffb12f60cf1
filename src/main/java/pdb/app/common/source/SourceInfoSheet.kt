/*
 * Bottom sheet that shows a summary text passed in through its fragment arguments. The companion
 * show packs the source, its id and the summary into a Bundle under fixed keys, and onViewCreated
 * reads them back. The sheet therefore has to be built through show or given those same keys. The
 * loading layout is hidden at once, and no data is fetched.
 */
package pdb.app.common.source

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.databinding.FragmentSheetSourceBinding
import unnamed.ReportSource

class SourceInfoSheet : BaseBottomSheetDialogFragment(
    hideShadow = true,
) {
    /**
     * Set in onCreateView; onViewCreated asserts it is non-null, so it is only valid after
     * inflation.
     */
    private var binding: FragmentSheetSourceBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentSheetSourceBinding.inflate(layoutInflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding!!
        // Values come from the arguments Bundle, so they survive recreation; a missing sourceId
        // throws at the !! assertion.
        val source = requireArguments().getSerializable("source") as ReportSource
        val sourceId = requireArguments().getString("sourceId")!!
        bindSourceInfo(source, sourceId, binding)
    }

    fun bindSourceInfo(source: ReportSource, sourceId: String, binding: FragmentSheetSourceBinding) {
        // Hidden at once because the summary is already in the arguments.
        binding.loadingLayout.visibility = View.GONE
        binding.summary.text = requireArguments().getString("summary")
    }

    companion object {

        /**
         * Creates a new sheet on each call, so two calls add two sheets under the same tag.
         */
        fun show(fm: FragmentManager, source: ReportSource, sourceId: String, summary: String) {
            SourceInfoSheet().apply {
                arguments = Bundle().also { args ->
                    args.putSerializable("source", source)
                    args.putString("sourceId", sourceId)
                    args.putString("summary", summary)
                }
            }.show(fm, "SourceInfoSheet")
        }
    }
}
