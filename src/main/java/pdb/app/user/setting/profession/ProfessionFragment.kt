/*
 * Builds a settings screen with two text fields, job and company, placed into action rows of the
 * layout, plus a submit button in the top bar. The button starts dimmed and disabled, becomes
 * enabled once either field holds text, and sends both trimmed values to the view model.
 * onViewCreated sets things up in order: the top bar and a load request, then field creation, then
 * attaching the fields with text watchers, then a lifecycle-bound collector of view model state.
 * That collector fills the fields from loaded work content on its first pass and shows the update
 * load state as the button's loading indicator. Tapping a row opens the keyboard on its field.
 */
package pdb.app.user.setting.profession

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R
import pdb.app.base.wigets.LoadingTextView
import pdb.app.base.wigets.PBDEditTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.user.R as UserR
import pdb.app.user.databinding.FragmentUserProfessionBinding
import pdb.app.user.setting.UserProfileSettingViewModel
import pdb.app.wording.R as WordingR
import unnamed.LoadState
import unnamed.ViewBindingProperty
import unnamed.consumeIfFlagged
import unnamed.dpToPx
import unnamed.firstWithFlow
import unnamed.getColorCompat
import unnamed.launchInLifecycle
import unnamed.navigateBack
import unnamed.onChanged
import unnamed.setDimmedEnabled
import unnamed.setTextKeepCursor
import unnamed.showImeDelayed

/**
 * 职业设置页。
 *
 * 提供「职位 / 公司」两个输入项，更新期间右上角提交按钮显示 loading。
 */
class ProfessionFragment : BaseUserNoStateFragment<UserProfileSettingViewModel>(
    UserR.layout.fragment_user_profession,
    UserProfileSettingViewModel::class.java,
    true
), View.OnClickListener {

    /** 职位输入框。 */
    private var jobInput: PBDEditTextView? = null

    /** 公司输入框。 */
    private var companyInput: PBDEditTextView? = null

    /** 延迟绑定的 ViewBinding。 */
    private val binding: FragmentUserProfessionBinding by ViewBindingProperty(::onBindBinding)

    /**
     * Called by ViewBindingProperty when binding is first read; binding against
     * findProfessionContainer's result means the generated views are looked up in the content view
     * when the root is a StateLayout.
     */
    private fun onBindBinding(fragment: Fragment): FragmentUserProfessionBinding {
        val container = findProfessionContainer(fragment)
        return FragmentUserProfessionBinding.bind(container)
    }

    /** 根视图为 StateLayout 时取其内容视图，否则取根视图。 */
    private fun findProfessionContainer(fragment: Fragment): View {
        val root = fragment.requireView()
        // Any root that is not a StateLayout is returned unchanged.
        val stateLayout = root as? StateLayout ?: return root
        return stateLayout.findContentView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initTopBar reads binding, which needs requireView, so this setup can only run once the
        // view exists; it also requests loadWork before the state collector is started in
        // initSubmitButton.
        val button = initTopBar()
        // The fields are stored in properties only so onClick can reach them; the helpers receive
        // the locals directly.
        val job = createJobInput().also { jobInput = it }
        val company = createCompanyInput().also { companyInput = it }
        attachInputs(job, company, button)
        initSubmitButton(job, company, button)
    }

    private fun initTopBar(): LoadingTextView {
        binding.appTopBar.setClickListener(this)
        val confirmText = getString(WordingR.string.common_submit)
        val button = binding.appTopBar.addLoadingText(R.id.appTopBarConfirm, confirmText)
        // The button stays disabled at 0.3 alpha until a text watcher runs updateSubmitEnabled;
        // the state collector changes only its loading flag.
        button.isEnabled = false
        button.alpha = 0.3f
        viewModel.loadWork()
        return button
    }

    private fun createJobInput(): PBDEditTextView = PBDEditTextView(requireContext()).apply {
        setTextColor(getColorCompat(R.color.gray_02))
        setHintTextColor(getColorCompat(R.color.gray_04))
        textSize = 14f
        setHint(WordingR.string.common_job)
        background = null
        gravity = Gravity.END
        minWidth = 80.dpToPx()
        filters = arrayOf(InputFilter.LengthFilter(30))
    }

    private fun createCompanyInput(): PBDEditTextView = PBDEditTextView(requireContext()).apply {
        setTextColor(getColorCompat(R.color.gray_02))
        setHintTextColor(getColorCompat(R.color.gray_04))
        textSize = 14f
        setHint(WordingR.string.profile_company_hint)
        background = null
        gravity = Gravity.END
        minWidth = 80.dpToPx()
        filters = arrayOf(InputFilter.LengthFilter(30))
    }

    private fun attachInputs(job: PBDEditTextView, company: PBDEditTextView, button: LoadingTextView) {
        binding.jobAction.addChildView(job)
        binding.companyAction.addChildView(company)
        binding.jobAction.setOnClickListener(this)
        binding.companyAction.setOnClickListener(this)
        // Each watcher checks both fields, so clearing one keeps submit enabled while the other
        // still has text.
        job.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                updateSubmitEnabled(job, company, button)
            }
        })
        company.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                updateSubmitEnabled(job, company, button)
            }
        })
    }

    private fun initSubmitButton(job: PBDEditTextView, company: PBDEditTextView, button: LoadingTextView) {
        button.setOnClickListener { onSubmitClicked(job, company) }
        launchInLifecycle {
            // 仅首次收集时为 true
            var force = true
            firstWithFlow(viewModel.uiStateFlow) { state ->
                state.works.consumeIfFlagged(force) { content ->
                    if (content != null) {
                        // When this changes a field's text, the watchers added in attachInputs run
                        // updateSubmitEnabled, so non-empty loaded content enables submit.
                        job.setTextKeepCursor(content.job)
                        company.setTextKeepCursor(content.company)
                    }
                }
                state.workUpdateState.onChanged {
                    // The loading flag is on only for LOADING; every other value turns it off.
                    button.loading = this == LoadState.LOADING
                }
                // After the first state has been handled, every later emission passes false to
                // consumeIfFlagged.
                force = false
            }
        }
    }

    /** 任一输入非空时才可提交。 */
    private fun updateSubmitEnabled(job: PBDEditTextView, company: PBDEditTextView, button: LoadingTextView) {
        // Checks untrimmed text, for example job empty and company "x" gives enabled, while both
        // empty gives disabled.
        val enabled = !job.text.isNullOrEmpty() || !company.text.isNullOrEmpty()
        button.setDimmedEnabled(enabled)
    }

    private fun onSubmitClicked(job: PBDEditTextView, company: PBDEditTextView) {
        // Both values are sent on every submit, so a field left empty is sent as an empty string.
        viewModel.updateWork(
            job.text.toString().trim(),
            company.text.toString().trim()
        )
    }

    /**
     * One listener serves the top bar and both rows and branches on the clicked view's id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_back -> navigateBack()
            // Shows the keyboard after 100 ms in the fragment's lifecycleScope; the field is null
            // only before onViewCreated has assigned it.
            UserR.id.jobAction -> jobInput?.let { input -> showImeDelayed(input, lifecycleScope, 100L) }
            UserR.id.companyAction -> companyInput?.let { input -> showImeDelayed(input, lifecycleScope, 100L) }
        }
    }
}
