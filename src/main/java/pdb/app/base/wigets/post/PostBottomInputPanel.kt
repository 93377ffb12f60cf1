package pdb.app.base.wigets.post

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import pdb.app.base.R
import recorder.Recorder
import unnamed.MentionEntrance
import unnamed.RecodeResource
import unnamed.RecordedAudio
import unnamed.dp

/**
 * The action bar under a post or comment input: photo, GIF, voice, mention and AI-friend actions,
 * and the voice recorder that the voice action opens below them. Which actions show follows the
 * board's options ([updateOptions], [updateState]); taps on photo, GIF and AI go to the listener of
 * [setOnActionClick], the voice action toggles the recorder itself, and the mention action turns
 * mentioning on for the listener of [setOnMention].
 */
class PostBottomInputPanel @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : LinearLayout(context, attributeSet), MentionEntrance {

    private val actions = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    private val ivPhoto = action(R.id.ivPhoto, 0)
    private val ivGif = action(R.id.ivGif, 0)
    private val ivAudio = action(R.id.ivAudio, R.drawable.ic_avatar_voice)
    private val ivMention = action(View.generateViewId(), R.drawable.ic_mention)
    private val ivAI = action(R.id.ivAI, R.drawable.ic_ai_label)

    /** The voice recorder, shown while the voice action is on. */
    val recorderView = RecoderView(context).apply { isVisible = false }

    private var actionClick: ((View) -> Unit)? = null
    private var mentionListener: ((Boolean) -> Unit)? = null
    private var gifEnabled = false
    private var canGif = true
    private var packed = false

    /** Whether the GIF action may be used: set once the input has a GIF strip. */
    val gifAvaliable: Boolean
        get() = gifEnabled

    init {
        orientation = VERTICAL
        addView(actions, LayoutParams(LayoutParams.MATCH_PARENT, 44.dp))
        addView(recorderView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        ivGif.isVisible = false
        ivAudio.setOnClickListener {
            recorderView.isVisible = !recorderView.isVisible
            actionClick?.invoke(it)
        }
        ivMention.setOnClickListener { mentionListener?.invoke(true) }
        listOf(ivPhoto, ivGif, ivAI).forEach { view -> view.setOnClickListener { actionClick?.invoke(it) } }
    }

    private fun action(id: Int, icon: Int): ImageView = ImageView(context).also {
        it.id = id
        if (icon != 0) it.setImageResource(icon)
        it.updatePadding(left = 10.dp, right = 10.dp)
        actions.addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnActionClick(listener: (View) -> Unit) {
        actionClick = listener
    }

    override fun setOnMention(listener: (Boolean) -> Unit) {
        mentionListener = listener
    }

    fun setGifAvaliable(available: Boolean) {
        gifEnabled = available
        ivGif.isVisible = available && canGif
    }

    /** Packed mode (the comment sheet): the actions sit close together at the start. */
    fun setTabPackedMode(packed: Boolean) {
        this.packed = packed
        actions.gravity = if (packed) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.CENTER
    }

    /** The comment sheet's options: what the board allows and whether mentions are offered. */
    fun updateOptions(
        canPostImages: Boolean,
        canPostAudio: Boolean,
        validateAiChat: Boolean = true,
        canMention: Boolean = true,
        canPostGif: Boolean = true,
        canUseAi: Boolean = validateAiChat,
    ) {
        ivPhoto.isVisible = canPostImages
        ivAudio.isVisible = canPostAudio
        ivMention.isVisible = canMention
        ivAI.isVisible = canUseAi
        canGif = canPostGif && canPostImages
        ivGif.isVisible = gifEnabled && canGif
        if (!canPostAudio) recorderView.isVisible = false
    }

    /**
     * The post editor's options; null leaves an action as it is. Unless [keepInitState], the
     * recorder closes (as when [showKeyboard] brings the keyboard back).
     */
    fun updateState(
        showKeyboard: Boolean? = null,
        showPhoto: Boolean? = null,
        showAudio: Boolean? = null,
        showGif: Boolean? = null,
        showAi: Boolean? = null,
        keepInitState: Boolean = false,
    ) {
        showPhoto?.let { ivPhoto.isVisible = it }
        showAudio?.let { ivAudio.isVisible = it }
        showGif?.let { canGif = it; ivGif.isVisible = gifEnabled && it }
        showAi?.let { ivAI.isVisible = it }
        if (!keepInitState || showKeyboard == true) collapse()
    }

    fun isAiVisible(): Boolean = ivAI.isVisible

    fun recorderView(): RecoderView = recorderView

    /** Closes the recorder. */
    fun collapse() {
        recorderView.isVisible = false
    }

    /** Keeps the panel clear of the keyboard (or navigation bar) of this height. */
    fun setKeyboardHeight(height: Int) {
        updatePadding(bottom = if (recorderView.isVisible) 0 else height.coerceAtLeast(0))
    }

    /** The voice permission was just granted: the recorder opens for the first recording. */
    fun onRecordPermissionGranted() {
        recorderView.isVisible = true
    }

    fun setRecorder(recorder: Recorder) {
        recorderView.recorder = recorder
    }

    fun setRecodeAudioPermissionRequest(request: () -> Boolean) {
        recorderView.recodeAudioPermissionRequest = request
    }

    fun setOnRecordConfirm(listener: (RecordedAudio) -> Unit) {
        recorderView.onRecordConfirm = listener
    }

    fun setOnRecordCancel(listener: (Uri?) -> Unit) {
        recorderView.onRecordCancel = listener
    }

    /** Shows [resource] as the recorded clip, or resets the recorder for null. */
    fun setup(resource: RecodeResource?) {
        recorderView.setup(resource)
    }
}
