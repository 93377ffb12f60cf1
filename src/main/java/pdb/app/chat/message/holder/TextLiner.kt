/*
 * Shows a message's text with an optional translucent translation line beneath it, and draws a
 * thin separator between the two while the translation is visible. bindMessage chooses both texts.
 * A deleted message gets a localized placeholder and no translation. Otherwise the translation
 * comes from a cached value or from the message's i18n map. Its Boolean result tells the caller
 * whether the main line changed, so the caller can request a relayout. setTextColor and
 * setTextSize apply to both lines at once, and setTextColor also tints the separator paint.
 */
package pdb.app.chat.message.holder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.isVisible
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.UserContext
import pdb.app.wording.R
import unnamed.ImManager
import unnamed.LanguageUtils
import unnamed.MessageComponents
import unnamed.dpAsPxFloat
import unnamed.isDeleted
import unnamed.setTextAndVisibility
import unnamed.withAlpha
import kotlin.math.max

class TextLiner @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, style: Int = 0
) : LinearLayout(context, attrs, style) {

    internal val textView = PBDTextView(context)
    /**
     * The secondary line is drawn at 40% opacity, the same alpha the separator paint gets in
     * setTextColor.
     */
    internal val i18nTextView = PBDTextView(context).apply {
        alpha = 0.4f
    }

    init {
        orientation = VERTICAL
        // Add two text view vertically within a vertical linear layout.
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(i18nTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Returns true only when the main line's text really changed and the new text is not empty;
     * TextMessageViewHolder calls requestLayout only in that case.
     */
    fun bindMessage(messageItem: MessageComponents.MessageData): Boolean {
        val message = messageItem.message()


        val text = if (message.isDeleted()) {
            i18nTextView.isVisible = false
            context.getString(R.string.chat_message_was_deleted)
        } else {
            if (messageItem.isTranslatable()) {
                // A cached translation from getTranslatedText wins; the i18n map is read only when
                // that returns null.
                val translatedMessage = messageItem.getTranslatedText() ?: kotlin.run {
                    // Translated message.
                    val i18n = message.i18n
                    val currentLanguage = i18n["language"]
                    // For the current user's own message, the first "_text" key that is not the
                    // sender's own language is used. For example, with own code "en", "en_text" is
                    // skipped and "fr_text" is taken. The choice follows the map's key order, and
                    // the result is null when no other key exists.
                    val languageTag = if (UserContext.isCurrentUser(message.user.id)) {
                        // Message sent by current user, the opposite message should be displayed.
                        val ownLanguageTag = LanguageUtils.getLanguageCode(message.user) + "_text"
                        i18n.keys.find {
                            it.endsWith("_text") && !it.contentEquals(ownLanguageTag)
                        }
                    } else {
                        // Other users' messages are looked up under the device language, e.g.
                        // "de_text".
                        ImManager.getDeviceLanguage() + "_text"
                    }

                    // If the chat text of other users already in device language,
                    // there is no need to show translated text.

                    (languageTag?.let {
                        i18n[it]
                    }).takeIf {
                        // Ignore missing or duplicate translated text.
                        it != null && it != message.text
                    }
                }

                i18nTextView.setTextAndVisibility(translatedMessage)
            } else {
                i18nTextView.isVisible = false
            }
            message.text
        }

        // Compares against the text shown before this bind; toString is needed because the view
        // holds a CharSequence.
        val isUpdated = textView.text.toString() != text
        textView.text = text
        return isUpdated && text.isNotEmpty()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Runs after super.dispatchDraw, so the separator is painted over the children.
        if (i18nTextView.isVisible) {
            // Line separator between two text views when translation shown.
            val start = textView.paddingStart.toFloat()
            // The separator is 1dp tall, starts at the main line's bottom edge, and spans to the
            // wider of the two lines, inset by the main line's paddings.
            val top = textView.bottom.toFloat()
            val right = max(
                textView.right,
                i18nTextView.right
            ).toFloat() - textView.paddingEnd
            val bottom = textView.bottom + 1.dpAsPxFloat
            canvas.drawRect(start, top, right, bottom.toFloat(), paint)
        }
    }

    /**
     * Until setTextColor runs, the separator uses Paint's default black colour.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
        i18nTextView.setTextColor(color)

        // The separator uses the text colour at 40% alpha, matching the translation line.
        paint.color = color.withAlpha(0.4f)
    }

    fun setTextSize(sizeSp: Float) {
        textView.setTextSize(sizeSp)
        i18nTextView.setTextSize(sizeSp)
    }
}
