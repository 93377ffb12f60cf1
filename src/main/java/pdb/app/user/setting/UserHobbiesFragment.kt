/*
 * Shows the user's hobbies screen in Compose. The two interest labels come from the shared
 * settings view model's UI state. The paged item list comes from a loader tied to the view's
 * lifecycle. The content's load-more callback pulls further pages from that loader, and the title
 * bar's back button leaves the screen.
 */
package pdb.app.user.setting

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.UserContext
import pdb.app.user.R as UserR
import pdb.app.user.databinding.FragmentUserHobbiesBinding
import unnamed.FragmentUtils
import unnamed.ViewBindingProperty
import unnamed.I18nUtil
import unnamed.HobbiesLoader
import unnamed.HobbiesContent

class UserHobbiesFragment :
    BaseUserNoStateFragment<UserProfileSettingViewModel>(UserR.layout.fragment_user_hobbies, UserProfileSettingViewModel::class.java, true),
    View.OnClickListener {

    /**
     * When the root is a StateLayout, the binding uses its content view, or the root itself if no
     * content view is found.
     */
    private val bindingDelegate =
        ViewBindingProperty { fragment: Fragment ->
            val root = fragment.requireView()
            FragmentUserHobbiesBinding.bind(
                if (root is StateLayout) root.findContentView()
                    ?: fragment.requireView() else fragment.requireView()
            )
        }

    private val binding by bindingDelegate

    override fun onClick(v: View?) {
        // Only the back button is handled; other ids and a null view do nothing.
        when (v?.id) {
            R.id.nav_back -> {
                FragmentUtils.popBackStackOrFinish(this, 1)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The loader is scoped to the view lifecycle, so its work is cancelled when the view is
        // destroyed, even if the fragment stays on the back stack.
        val collectionCreatedLoader = HobbiesLoader(viewLifecycleOwner.lifecycleScope, UserContext.currentUserId())

        binding.composeView.setContent {
            // Each label is the first profile or subcategory entry: its translated i18n tag when
            // present, otherwise the raw tag, or null when the list is empty.
            val uiState by viewModel.uiStateFlow.collectAsState()
            val data by collectionCreatedLoader.stateLiveData().observeAsState()

            HobbiesContent(
                // 从 UserInterestData 中获取显示文本
                uiState.interestData?.profile?.firstOrNull()?.let { item ->
                    item.tagI18n?.let { I18nUtil.getTranslationIfEnabled(it) } ?: item.tag
                },
                uiState.interestData?.subcategory?.firstOrNull()?.let { item ->
                    item.tagI18n?.let { I18nUtil.getTranslationIfEnabled(it) } ?: item.tag
                },
                data?.items
            ) {
                collectionCreatedLoader.loadMore()
            }
        }

        binding.titleBar.setClickListener(this)
    }
}
