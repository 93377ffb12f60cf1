/*
 * Provides the chat composer: a rounded text field with a send button, an action button, GIF,
 * award and add-more buttons, plus a 4000-character input filter. Feature flags (actionIconEnable,
 * gifEnable, awardEnable and others) are properties whose setters update icon visibility at once,
 * and updateSendState recomputes the same visibility after every edit, so both paths must apply
 * matching rules. Typing flows through the TextWatcher, which reports '@' mentions, refreshes the
 * buttons and calls onTyping. Button clicks are passed to the host through nullable callbacks;
 * buildActionGroup turns the enable flags into the add-more menu entries.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.ui.BottomAction
import pdb.app.chat.R
import pdb.app.chat.databinding.ViewChatInputPanelV2Binding
import pdb.app.wording.R as PSR
import unnamed.InputLockProvider
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.hideKeyboard
import unnamed.setDimmedEnabled
import unnamed.showImeDelayed
import kotlinx.coroutines.CoroutineScope

class ChatInputPanelV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), InputLockProvider {

    init {
        inflate(context, R.layout.view_chat_input_panel_v2, this)
        orientation = VERTICAL
    }

    val binding: ViewChatInputPanelV2Binding = ViewChatInputPanelV2Binding.bind(this)
    private val spacingPx = 10.dpToPx(context)
    private val quickEmojiAdapter = QuickEmojiAdapter()
    private val recyclerView = RecyclerView(context)
    var sendImageEnable = true
    var showSendImage = true
    override var inGifSearching = false


    /**
     * Turns the panel into action mode: the action button replaces the send button, and the GIF
     * button stays hidden while this flag is true.
     */
    var actionIconEnable: Boolean = false
        set(value) {
            field = value
            binding.ivAction.isVisible = value
            updateSendState()
            binding.ivGif.isVisible = gifEnable && !value && binding.etInput.text?.isNotBlank() != true
        }

    var actionsLayoutEnable: Boolean = true
        set(value) {
            field = value
        }

    /**
     * Besides toggling the GIF button, this switches the input's right padding between 36dp when
     * GIF is enabled and 12dp otherwise.
     */
    var gifEnable: Boolean = true
        set(value) {
            field = value
            binding.ivGif.isVisible = value && !actionIconEnable && binding.etInput.text?.isNotBlank() != true
            binding.etInput.setPadding(binding.etInput.paddingLeft, binding.etInput.paddingTop, (if (value) 36 else 12).dp(), binding.etInput.paddingBottom)
        }

    var audioEnable: Boolean = true
        set(value) {
            field = value
        }

    var musicEnable: Boolean = false
        set(value) {
            field = value
        }

    var promptEnable: Boolean = false
        set(value) {
            field = value
        }

    /**
     * The award button only appears while the input is empty or blank, matching the rule in
     * updateSendState.
     */
    var awardEnable: Boolean = false
        set(value) {
            field = value
            binding.ivAward.isVisible = value && binding.etInput.text.isNullOrBlank()
        }

    var promptActive: Boolean = false
        set(value) {
            field = value
        }

    var addMoreEnable: Boolean = true
        set(value) {
            field = value
            binding.ivAddMore.isVisible = value
        }

    var onInputMention: ((charSequence: CharSequence?, index: Int) -> Unit)? = null
    override var onGiphyQuery: ((query: String) -> Unit)? = null
    override var onGiphyQuerySubmit: ((query: String) -> Unit)? = null
    override var onModeChanged: (() -> Unit)? = null

    /**
     * The Boolean result decides whether the input is cleared after sending; see the send click
     * handler.
     */
    var onSend: ((Editable) -> Boolean)? = null
    var onActionClick: ((text: String) -> Unit)? = null
    var onPickImages: (() -> Unit)? = null
    var onTyping: (() -> Unit)? = null
    var onPickMusic: (() -> Unit)? = null
    var onGifClick: (() -> Unit)? = null
    var onPromptClick: (() -> Unit)? = null
    var onAwardClick: (() -> Unit)? = null
    var onAddMoreClick: (() -> Unit)? = null

    var recodeAudioPermissionRequest: (() -> Unit)? = null
    var onRecordConfirm: ((String) -> Unit)? = null
    var onRecordCancel: ((String) -> Unit)? = null


    init {
        binding.ivAddMore.clipToCircle()

        binding.ivAddMore.setOnClickListener {
            onAddMoreClick?.invoke()
        }

        val normalBgColor = context.getColorCompat(pdb.app.base.R.color.bubble)
        binding.ivAction.clipToCircle()
        binding.ivAction.background = ColorDrawable(normalBgColor).mutate()
        binding.ivAction.setDimmedEnabled(false)

        // A null Editable aborts the click; with no onSend callback set, handled falls back to
        // true and the text is still cleared.
        binding.ivSend.setOnClickListener {
            // The input is cleared unless the send callback returns false
            val handled = onSend?.invoke(binding.etInput.text ?: return@setOnClickListener) ?: true
            if (handled) {
                binding.etInput.text?.clear()
            }
        }

        // The action callback receives a String copy of the text, so clearing the field right
        // after does not affect what was passed.
        binding.ivAction.setOnClickListener {
            onActionClick?.invoke(binding.etInput.text.toString())
            binding.etInput.text?.clear()
        }

        with(binding.etInput) {
            // Estimates the height of one text line plus vertical padding; when that exceeds 36dp,
            // the GIF icon is resized to a square of that size.
            val textHeight = paddingBottom + paddingTop + (paint.fontMetrics.bottom - paint.fontMetrics.top)
            if (textHeight > 36.dp()) {
                binding.ivGif.updateLayoutParams {
                    width = textHeight.toInt()
                    height = textHeight.toInt()
                }
            }
        }

        binding.ivGif.setOnClickListener {
            onGifClick?.invoke()
        }

        binding.ivAward.setOnClickListener {
            onAwardClick?.invoke()
        }

        binding.ivSend.clipToCircle()
        binding.etInput.clipToRoundedOutlineDp(cornerRadiusDp = 18)
        binding.ivSend.isVisible = false

        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 只有在输入了一个字符的情况下才处理
                if (count == 1) {
                    if (s?.getOrNull(start) == '@') {
                        onInputMention?.invoke(s, start)
                    }
                }
            }

            // Runs after every change, including programmatic clears and setText, so button
            // visibility always follows the current text.
            override fun afterTextChanged(s: Editable?) {
                updateSendState()
                onTyping?.invoke()
            }
        })
        binding.etInput.filters = arrayOf(MaxLengthFilter())

        sendImageEnable = true
    }

    /**
     * Always includes the add-character entry; photo, voice, music and prompt entries depend on
     * their flags. Disabled entries become nulls, which are filtered out, so the remaining order
     * is kept.
     */
    fun buildActionGroup(): BottomAction.ActionGroup {
        return BottomAction.ActionGroup(
            arrayOf<BottomAction.CellItem?>(
                BottomAction.ButtonCell(R.id.input_add_charactor, context.getString(PSR.string.input_action_add_chatractor)),
                if (sendImageEnable) {
                    BottomAction.ButtonCell(R.id.input_add_photo, context.getString(PSR.string.input_action_add_photo))
                } else {
                    null
                },
                if (audioEnable) BottomAction.ButtonCell(R.id.input_add_voice, context.getString(PSR.string.input_action_add_voice)) else null,
                if (musicEnable) BottomAction.ButtonCell(
                    R.id.input_add_music,
                    context.getString(PSR.string.input_action_add_music)
                ) else null,
                if (promptEnable) BottomAction.ButtonCell(
                    R.id.input_add_promot,
                    context.getString(PSR.string.input_action_add_promot)
                ) else null,
            ).filterNotNull().toTypedArray()
        )
    }

    fun hideKeyboard() {
        binding.etInput.hideKeyboard()
    }

    override fun isInputLocked(): Boolean {
        return false
    }

    fun isActionIconEnabled(): Boolean {
        return actionIconEnable
    }

    fun isPromptActive(): Boolean {
        return promptActive
    }

    fun clearInputFocus() {
        binding.etInput.clearFocus()
    }

    fun requestFocusDelayed(scope: CoroutineScope) {
        binding.etInput.showImeDelayed(scope, delayMillis = 150)
    }

    fun setBottomPadding(padding: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, padding)
    }

    fun setQuickEmojis(emojis: List<String>) {
        quickEmojiAdapter.replaceAll(emojis)
    }

    fun setText(text: String?) {
        binding.etInput.setText(text)
    }

    /**
     * Blank text counts as empty. For example, with actionIconEnable true and text "hi", the
     * action button is undimmed, send and GIF are hidden, and award is hidden; clearing the text
     * re-dims the action button and shows award if awardEnable.
     */
    private fun updateSendState() {
        val hasText = binding.etInput.text?.isNotBlank() == true
        if (actionIconEnable) {
            binding.ivAction.setDimmedEnabled(hasText)
        }
        binding.ivSend.isVisible = hasText && !actionIconEnable
        binding.ivGif.isVisible = gifEnable && !hasText && !actionIconEnable
        binding.ivAward.isVisible = !hasText && awardEnable
    }

    /**
     * Trims insertions so the field never exceeds 4000 UTF-16 chars, without splitting a surrogate
     * pair.
     */
    inner class MaxLengthFilter : InputFilter {
        private val _maxLength: Int = 4000

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // keep is the room left after the replaced range [dstart, dend) is removed from dest.
            var keep = _maxLength - (dest.length - (dend - dstart)) // 计算删除后长度
            if (keep <= 0) {
                return "" // 已经没有位置
            } else if (keep >= end - start) {
                return null // 字符可以保留
            } else {
                // keep becomes an end index into source. Example: dest has 3998 chars and nothing
                // is replaced, so keep is 2; pasting 5 chars at start 0 gives end index 2. If
                // source[1] is a high surrogate, keep drops to 1 and only source[0..1) is
                // inserted.
                keep += start
                if (Character.isHighSurrogate(source[keep - 1])) {
                    --keep
                    if (keep == start) {
                        return "" // 截取内容不包含整个 surrogate pair
                    }
                }
                return source.subSequence(start, keep)
            }
        }


    }
}
