/*
 * A chat input bar that inflates its own layout, wires each button to a nullable callback the host
 * sets, and swaps the send, GIF and action buttons as the text changes. The text field's content
 * is the shared state: every edit runs through a 4000-character filter and then a watcher that
 * recomputes button visibility and reports typing and '@' mentions. The actionIconEnable and
 * gifEnable flags feed the same visibility rule from their setters. A voice recorder panel toggles
 * below the field. A horizontal quick-emoji row is attached on top only after initEmojiList is
 * called.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope

import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.chat.databinding.ViewChatInputPanelBinding

import recorder.Recorder

import unnamed.InputPanelContract
import unnamed.OnItemClickListener
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.hideKeyboard
import unnamed.setDimmedEnabled
import unnamed.showImeDelayed
import unnamed.toColorStateList

class ChatInputPanel @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : LinearLayout(context, attributeSet, style), InputPanelContract.Panel {
    override fun isDismissible() = false

    override var onModeChanged: (() -> Unit)? = null

    /**
     * Returns whether the field should be cleared after sending; when no handler is set, the field
     * is cleared.
     */
    var onSend: ((Editable) -> Boolean)? = null
    var onActionClick: ((String) -> Unit)? = null

    // 图片事件处理
    var onPickImages: (() -> Unit)? = null
    var onTyping: (() -> Unit)? = null

    // 语音事件处理
    var onRecordConfirm: ((String) -> Unit)? = null
        set(value) {
            field = value
            // Adapts the recorder's audio callback to a string: the URI path, or the whole URI
            // string when the path is null.
            binding.recorderView.onRecordConfirm = value?.let { confirm -> { audio -> confirm(audio.uri.path ?: audio.uri.toString()) } }
        }

    var onRecordCancel: ((String) -> Unit)? = null
        set(value) {
            field = value
            // A null URI from the recorder reaches the handler as an empty string.
            binding.recorderView.onRecordCancel = value?.let { cancel -> { uri -> cancel(uri?.toString().orEmpty()) } }
        }
    /**
     * Forwarded to the recorder view, and also invoked each time toggleRecorder opens the
     * recorder.
     */
    var recodeAudioPermissionRequest: (() -> Boolean)? = null
        set(value) {
            field = value
            binding.recorderView.recodeAudioPermissionRequest = value
        }

    // 音乐事件处理
    var onPickMusic: (() -> Unit)? = null

    var onGifClick: (() -> Unit)? = null
    override var onGiphyQuery: ((String) -> Unit)? = null
    override var onGiphyQuerySubmit: ((String) -> Unit)? = null

    var onPromptClick: (() -> Unit)? = null

    var onAwardClick: (() -> Unit)? = null

    var onInputMention: ((CharSequence, Int) -> Unit)? = null

    /**
     * Action mode shows tvAction in place of the send-image button and suppresses the GIF button,
     * whatever the text.
     */
    var actionIconEnable = false
        set(value) {
            field = value
            binding.tvAction.isVisible = value
            updateButtonVisibility()
            binding.ivGif.isVisible = gifEnable && !value && binding.etChatInput.text?.isNotBlank() != true
            binding.ivInputSendImage.isVisible = !value
        }

    var showSendImage: Boolean = true
        set(value) {
            field = value
            binding.ivInputSendImage.isVisible = value
        }
    override var inGifSearching: Boolean = false

    var sendImageEnable = true
        set(value) {
            field = value
            // 不可用时用前景遮罩把按钮压暗
            with(binding.ivInputSendImage) {
                // The tint is gray in both states; only the foreground mask changes, so the layout
                // must give this button a foreground drawable.
                imageTintList = ColorStateList.valueOf(this@ChatInputPanel.context.getColorCompat(R.color.gray_02))
                // Alpha 0 hides the dimming mask when enabled; 255 shows it fully when disabled.
                foreground.alpha = if (value) 0 else 255
            }
        }
    var actionsLayoutEnable = true
        set(value) {
            field = value
            binding.actionsLayout.isVisible = value
        }

    var gifEnable = true
        set(value) {
            field = value
            // Reserves 36dp at the end of the field while the GIF button can show, and 12dp
            // otherwise.
            binding.ivGif.isVisible = value && !actionIconEnable && binding.etChatInput.text?.isNotBlank() != true
            binding.etChatInput.setPadding(
                binding.etChatInput.paddingLeft,
                binding.etChatInput.paddingTop,
                (if (value) 36 else 12).dpToPx(),
                binding.etChatInput.paddingBottom
            )
        }

    var audioEnable = true
        set(value) {
            field = value
            binding.ivRecordAudio.isVisible = value
        }

    var musicEnable = false
        set(value) {
            field = value
            binding.ivInputSendMusic.isVisible = value
        }

    var promptEnable = false
        set(value) {
            field = value
            binding.ivPrompt.isVisible = value
        }

    var awardEnable = false
        set(value) {
            field = value
            binding.ivAward.isVisible = value
        }

    /**
     * Toggled by handlePromptClick before onPromptClick runs, so the callback sees the new state.
     */
    var promptActive: Boolean = false
        set(value) {
            field = value
            binding.ivPrompt.imageTintList = ColorStateList.valueOf(
                if (value) {
                    context.getColorCompat(R.color.blue_bubble)
                } else {
                    context.getColorCompat(R.color.gray_02)
                }
            )
        }

    private val emojiAdapter = QuickEmojiAdapter()
    /**
     * Created eagerly but attached to the panel only by initEmojiList.
     */
    private val emojiList = RecyclerView(context)
    val binding: ViewChatInputPanelBinding

    init {
        // Inflates into this view and binds from it; this must run before any setter that touches
        // binding.
        LayoutInflater.from(context).inflate(pdb.app.chat.R.layout.view_chat_input_panel, this, true)
        orientation = VERTICAL
        binding = ViewChatInputPanelBinding.bind(this)

        binding.tvAction.apply {
            clipToCircle()
            background = ColorDrawable(context.getColorCompat(R.color.bubble)).mutate()
            setDimmedEnabled(false)
            setOnClickListener(::handleActionClick)
        }

        binding.ivSend.setOnClickListener(::handleSendClick)
        binding.ivPrompt.setOnClickListener(::handlePromptClick)
        // Height of one text line plus vertical padding. For example, at density 3, 36dp is 108px;
        // a 90px font span plus 12px top and bottom padding gives 114px, so the GIF button grows
        // to 114x114 to stay as tall as the field.
        val lineHeight: Float =
            (binding.etChatInput.paint.fontMetrics.run {
                bottom - top
            } + binding.etChatInput.paddingBottom + binding.etChatInput.paddingTop)

        if (lineHeight > 36.dpToPx()) {
            binding.ivGif.updateLayoutParams<ViewGroup.LayoutParams> {
                height = lineHeight.toInt()
                width = lineHeight.toInt()
            }
        }
        // 初始化图片按钮

        binding.ivInputSendImage.setOnClickListener(::handlePickImagesClick)
        binding.ivInputSendMusic.clipToCircle()
        binding.ivInputSendMusic.setOnClickListener(::handlePickMusicClick)
        binding.ivGif.setOnClickListener(::handleGifClick)
        binding.ivAward.setOnClickListener(::handleAwardClick)

        // 初始化麦克风按钮
        binding.ivRecordAudio.setOnClickListener { toggleRecorder(context, it) }
        binding.ivInputSendImage.clipToCircle()

        // 初始化发送按钮
        binding.ivSend.clipToCircle()

        binding.etChatInput.clipToRoundedOutlineDp(18)
        // Starts hidden because the field starts empty; updateButtonVisibility shows it later.
        binding.ivSend.isVisible = false

        binding.etChatInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Fires only when exactly one character was inserted and it is '@'; pasting "@bob"
            // inserts 4 characters and does not trigger a mention.
            override fun onTextChanged(text: CharSequence?, start: Int, sLen: Int, count: Int) {
                if (count == 1 && text?.getOrNull(start) == '@')
                    onInputMention?.invoke(text, start)
            }
            // Runs after every edit, including programmatic ones from setText and clear.
            override fun afterTextChanged(s: Editable?) {
                updateButtonVisibility()
                onTyping?.invoke()
            }
        })
        // Replaces any filters set in the layout with only the length cap.
        binding.etChatInput.filters = arrayOf(MaxLengthFilter())
        // A property initializer does not run the setter, so assigning here applies the tint and
        // hides the mask.
        sendImageEnable = true
    }

    /**
     * Caps the field at 4000 UTF-16 units, counting the text that an edit replaces as freed space.
     */
    inner class MaxLengthFilter(
    ) : InputFilter {
        val maxLength: Int
            get() = 4000

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Room left once the replaced range is removed. With 3998 characters, inserting "abc"
            // with no replacement gives remain 2, so "ab" is kept.
            val remain = maxLength - (dest.length - (dend - dstart))
            return when {
                remain <= 0 -> ""
                // Returning null accepts the source unchanged.
                remain >= end - start -> null
                else -> {
                    var i = remain + start
                    // 不截断代理对，避免留下半个字符
                    if (Character.isHighSurrogate(source[i - 1]) && --i == start) {
                        return ""
                    }
                    source.subSequence(start, i)
                }
            }
        }
    }

    private fun handleSendClick(v: View) {
        // Does nothing when the field has no Editable; otherwise clearing depends on onSend's
        // result.
        val shouldClear = onSend?.invoke(binding.etChatInput.text ?: return) ?: true
        if (shouldClear) {
            binding.etChatInput.text?.clear()
        }
    }

    /**
     * Sends the field's text as a string and always clears it, with no return value to veto.
     */
    private fun handleActionClick(v: View) {
        onActionClick?.invoke(binding.etChatInput.text.toString())
        binding.etChatInput.text?.clear()
    }

    /**
     * Both branches hide the keyboard and reset the bottom panel to wrap its content, so it
     * resizes to the recorder's visibility. The mic tint is blue while the recorder is open and
     * gray while it is closed.
     */
    private fun toggleRecorder(context: Context, view: View) {
        if (binding.recorderView.visibility == VISIBLE) {
            binding.recorderView.isVisible = false
            binding.bottomPanel.updateLayoutParams {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            binding.etChatInput.hideKeyboard()
            binding.ivRecordAudio.imageTintList = context.getColorCompat(R.color.gray_02).toColorStateList()
        } else {
            recodeAudioPermissionRequest?.invoke()
            binding.etChatInput.hideKeyboard()
            binding.recorderView.isVisible = true
            binding.bottomPanel.updateLayoutParams {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            binding.ivRecordAudio.imageTintList = context.getColorCompat(R.color.blue_bubble).toColorStateList()
        }
    }

    private fun handlePromptClick(v: View) {
        promptActive = !promptActive
        onPromptClick?.invoke()
    }

    private fun handlePickImagesClick(v: View) {
        onPickImages?.invoke()
    }

    private fun handlePickMusicClick(v: View) {
        onPickMusic?.invoke()
    }

    private fun handleGifClick(v: View) {
        onGifClick?.invoke()
    }

    private fun handleAwardClick(v: View) {
        onAwardClick?.invoke()
    }

    fun hideKeyboard() {
        binding.etChatInput.hideKeyboard()
    }

    fun clearInputFocus() {
        binding.etChatInput.clearFocus()
    }

    /**
     * 初始化表情推荐列表
     */
    fun initEmojiList() {
        // Returns at once if the row is already attached, so repeated calls do not add it twice.
        if (emojiList.parent != null) return
        emojiList.id = R.id.rvEmojis
        emojiList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        emojiList.adapter = emojiAdapter

        emojiAdapter.callback = (object : OnItemClickListener {
            override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
                // Inserts the tapped emoji at the cursor; with no selection, selectionStart is -1
                // and is coerced to 0, so the emoji goes at the start.
                binding.etChatInput.editableText.insert(
                    binding.etChatInput.selectionStart.coerceAtLeast(0),
                    emojiAdapter.getItem(position) as CharSequence
                )
            }
        })

        emojiList.setPadding(
            emojiList.paddingLeft,
            emojiList.paddingTop,
            emojiList.paddingRight,
            12.dpToPx()
        )
        // Index 0 places the row above the rest of the vertical layout.
        addView(emojiList, 0, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ))

        // Loads the built-in set; setQuickEmojis can replace it later.
        emojiAdapter.loadDefaultEmojis()
    }

    /**
     * 延迟 150ms 后显示输入框的键盘
     *
     * @param coroutineScope 协程作用域
     */
    fun setupTextDebounce(coroutineScope: CoroutineScope) {
        binding.etChatInput.showImeDelayed(coroutineScope, 150L)
    }

    /**
     * Whitespace-only text counts as empty. In action mode tvAction is enabled only with text and
     * the send button stays hidden; the GIF button shows only when enabled, the field is empty and
     * action mode is off.
     */
    private fun updateButtonVisibility() {
        val hasText = binding.etChatInput.text?.isNotBlank() ?: false
        if (actionIconEnable) {
            binding.tvAction.setDimmedEnabled(hasText)
        }
        binding.ivSend.isVisible = hasText && !actionIconEnable
        binding.ivGif.isVisible =
            gifEnable && !hasText && !actionIconEnable
    }

    fun setQuickEmojis(emojis: List<String>) {
        // Works on the adapter whether or not the row has been attached yet.
        emojiAdapter.replaceAll(emojis)
    }

    fun setRecorder(recorder: Recorder) {
        binding.recorderView.recorder = recorder
    }

    fun setText(text: String?) {
        // Goes through the length filter and the text watcher, so buttons update and onTyping
        // fires; setting exactly "@" also triggers onInputMention.
        binding.etChatInput.setText(text)
    }
}
