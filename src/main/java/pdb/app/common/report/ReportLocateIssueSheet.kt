/*
 * Builds the report form in code from the Rule passed in the arguments: a title, an optional
 * description, a multi-line reason field and a submit button. show() packs source, sourceId and
 * rule into the arguments, and both onCreateView and onViewCreated read them back, so the keys
 * must match. A tap sends the reason to ReportRulesViewModel, whose submitting flow turns the
 * button off while a request runs. The sheet closes when EventBus delivers a ReportSuccessEvent
 * for the same source text and id.
 */
package pdb.app.common.report

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.repo.report.Rule
import unnamed.EventBus
import unnamed.ReportSource
import unnamed.ReportSuccessEvent
import unnamed.dp
import unnamed.getColorCompat
import unnamed.withArguments
import pdb.app.wording.R as WordingR

/**
 * The second step of a report: the rule picked in [ReportRulesPickerSheet], a note on where the
 * issue is, and the submit action. Closes once the server accepted the report.
 */
class ReportLocateIssueSheet : BaseBottomSheetDialogFragment() {
    companion object {
        /**
         * The arguments are the sheet's only input, so they survive re-creation; source is read
         * back with getSerializable and rule with getParcelable, so the types must match.
         */
        fun show(fm: FragmentManager, source: ReportSource, sourceId: String, rule: Rule) {
            ReportLocateIssueSheet().withArguments {
                putSerializable("source", source)
                putString("sourceId", sourceId)
                putParcelable("rule", rule)
            }.show(fm, "ReportLocateIssueSheet")
        }
    }

    /**
     * viewModels() scopes the ViewModel to this fragment, so each new sheet gets its own submit
     * state.
     */
    private val viewModel: ReportRulesViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        @Suppress("DEPRECATION")
        val rule = requireArguments().getParcelable<Rule>("rule")!!
        // 16 dp in pixels; the button uses half of it as its vertical padding.
        val padding = dp(16, context)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                text = rule.ruleName
                textSize = 18f
                setTextColor(getColorCompat(R.color.gray_02))
            })
            // An empty description adds no view, so the reason field follows the title directly.
            if (rule.description.isNotEmpty()) {
                addView(TextView(context).apply {
                    text = rule.description
                    setTextColor(getColorCompat(R.color.gray_03))
                })
            }
            addView(EditText(context).apply {
                // The ids let onViewCreated find the field and the button again with findViewById,
                // since no binding holds them.
                id = R.id.etReportReason
                hint = getString(WordingR.string.report_reason_require_hint)
                minLines = 3
                gravity = Gravity.TOP
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(TextView(context).apply {
                id = R.id.common_submit
                text = getString(WordingR.string.common_submit)
                gravity = Gravity.CENTER
                setPadding(padding, padding / 2, padding, padding / 2)
                setBackgroundResource(R.color.pbdgreen_04)
                setTextColor(getColorCompat(R.color.solid_white_100))
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        @Suppress("DEPRECATION")
        val source = args.getSerializable("source") as ReportSource
        val sourceId = args.getString("sourceId")!!
        @Suppress("DEPRECATION")
        val rule = args.getParcelable<Rule>("rule")!!
        // The reason is read when the button is tapped, so an empty field is sent as an empty
        // string.
        view.findViewById<View>(R.id.common_submit).setOnClickListener {
            val reason = view.findViewById<EditText>(R.id.etReportReason).text.toString()
            viewModel.submitReport(source, sourceId, rule.id, reason)
        }
        // Collection is tied to the view's lifecycle and stops when the view is destroyed; a
        // disabled button fires no click, so no second submit starts while one runs.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.submitting.collect { submitting ->
                view.findViewById<View>(R.id.common_submit).isEnabled = !submitting
            }
        }
        // This uses the fragment's lifecycleScope, not the view's. Both the source text and the id
        // must match, so a success for another report leaves this sheet open.
        lifecycleScope.launch {
            EventBus.watch {
                if (it is ReportSuccessEvent && it.text == source.text && it.sourceId == sourceId) {
                    dismissAllowingStateLoss()
                }
            }
        }
    }
}
