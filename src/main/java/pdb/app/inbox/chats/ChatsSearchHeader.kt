/*
 * Hosts an inflated search header that switches between an idle search box and an active search
 * mode with a cancel button and a channel/message filter group. Listeners are only wired once
 * setup is called. Tapping the box enters search mode and invokes setQueryCallback. Typing, key
 * submission and filter changes report to onSearch, and cancel leaves the mode and calls onCancel.
 * onSearch gets the query, whether the message filter is checked, and true for key or filter
 * triggers or false for typing.
 */
package pdb.app.inbox.chats

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import pdb.app.inbox.R
import pdb.app.inbox.databinding.ViewInboxChatsHeaderBinding
import unnamed.clipToRoundedOutlineDp
import unnamed.getColorCompat
import unnamed.hideKeyboard
import unnamed.showImeDelayed
import pdb.app.base.R as BaseR
import pdb.app.wording.R as RC

class ChatsSearchHeader @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : FrameLayout(context, attributeSet, style) {

    private lateinit var binding: ViewInboxChatsHeaderBinding
    init {
        // The view is inflated without attaching so that addView can give it full width and
        // wrapped height.
        binding = ViewInboxChatsHeaderBinding.inflate(LayoutInflater.from(context), this, false)
        addView(binding.root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }


    /**
     * create listener to header
     */
    fun setup(
        onSearch: (String, Boolean, Boolean) -> Unit,
        onCancel: () -> Unit,
        setQueryCallback: (() -> Unit)?
    ) = binding.run {
        // keepInsets returns the insets unchanged, so this header does not consume them.
        setOnApplyWindowInsetsListener(::keepInsets)


        // The checked state is added first because a StateListDrawable uses the first matching
        // entry, and the empty state array matches every state.
        cbFilterMessage.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked),
                ColorDrawable(getColorCompat(context, BaseR.color.pbdgreen_01)))
            addState(intArrayOf(),
                ColorDrawable(getColorCompat(context, BaseR.color.bg_03)))
        }

        cbFilterChannel.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked),
                ColorDrawable(getColorCompat(context, BaseR.color.pbdgreen_01)))
            addState(intArrayOf(),
                ColorDrawable(getColorCompat(context, BaseR.color.bg_03)))
        }

        // The channel filter is the default, so the second onSearch argument starts out false.
        searchFilterGroup.check(R.id.cbFilterChannel)

        searchFilterGroup.setOnCheckedChangeListener { _, _ ->
            with(searchInput) {
                // Filter changes only re-run the search while search mode is active, which is
                // signalled by the visible cancel view.
                if (tvCancel?.isVisible != true) return@setOnCheckedChangeListener
                    onSearch(inputText.trim(), cbFilterMessage.isChecked, true)
            }
        }
        cbFilterChannel.clipToRoundedOutlineDp(8)
        cbFilterMessage.clipToRoundedOutlineDp(8)

        searchInput.run {
            val tvCancel = ensureCancelView(context.getString(RC.string.common_cancel))
            tvCancel.apply {
                isVisible = false
                // Text is cleared after the cancel view is hidden, so the text watcher skips it
                // and onSearch is not called for the empty string.
                setOnClickListener {
                    editText.hideKeyboard()
                    disableInput = true
                    editText.hideKeyboard()
                    isVisible = false
                    searchFilterGroup.isVisible = false
                    searchInput.setText("")
                    onCancel()
                }
            }
            setOnClickListener {
                disableInput = false
                // Clearing happens before the cancel view is shown, so entering search mode does
                // not trigger a search.
                setText("")
                tvCancel.isVisible = true
                // The keyboard is only shown when a lifecycle owner is found for this view.
                findViewTreeLifecycleOwner()?.lifecycleScope?.let { it1 ->
                    editText.showImeDelayed(
                        it1
                    )
                }

                searchFilterGroup.isVisible = true
                setQueryCallback?.invoke()
            }
            setupKeyListener {
                // Submitted text is passed on untrimmed, unlike the typing and filter paths.
                onSearch(it, cbFilterMessage.isChecked, true)
            }
            textWatcher = { s ->
                if (tvCancel.isVisible && s?.toString() != null) {
                    onSearch(s.toString().trim(), cbFilterMessage.isChecked, false)
                }
            }
            // Input starts disabled until the box is tapped.
            disableInput = true
            editText.setHint(context.getString(RC.string.common_search_with_dot))
        }
    }

    companion object{
        private fun keepInsets(view: View, insets: WindowInsets): WindowInsets { return insets }
    }
}
