/*
 * Styles a mention, opens a user or a link on tap, and records where the mention sits in its text,
 * in characters and in UTF-8 bytes. The span attaches itself to both strings it builds.
 * updateOffsets must run on the text that holds the span before charStart and byteOffset mean
 * anything.
 */
package pdb.app.base.span

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

import pdb.app.base.router.Router

import unnamed.EditableSpan
import unnamed.LongClickableSpan
import unnamed.lazyNone

class MentionSpan(
    private val source: String,
    private val link: String,
    private val color: Int,
    var userId: String? = null,
    private val typeface: Typeface? = null,
    private val extraTag: String? = null
) : URLSpan(link), EditableSpan, LongClickableSpan {
    val spacedText = SpannableString("$source ").also {
        it.setSpan(this, 0, it.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    val plainText = SpannableString(source).also {
        it.setSpan(this, 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    /**
     * Both stay 0 until updateOffsets runs.
     */
    var charStart: Int = 0
    var byteOffset: Int = 0

    // 缓存 UTF-8 编码后的字节长度
    private val byteLengthLazy = lazyNone {
        // For example, "@李" gives 1 + 3 = 4 bytes, while its char length is 2.
        source.toByteArray(Charsets.UTF_8).size
    }

    /**
     * extraTag is left out here and in hashCode, so spans that differ only in it are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MentionSpan

        if (source != other.source) return false
        if (link != other.link) return false
        if (color != other.color) return false
        if (userId != other.userId) return false
        if (typeface != other.typeface) return false

        return true
    }

    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + link.hashCode()
        result = 31 * result + color
        // For a null userId, this Kotlin extension yields 0.
        result = 31 * result + (userId.hashCode())
        result = 31 * result + (typeface?.hashCode() ?: 0)
        return result
    }

    override fun setPressed(pressed: Boolean) {

    }

    override fun onClick(widget: View) {
        val id = userId
        // A user id takes precedence over the link. With neither, a tap does nothing.
        if (id != null) {
            Router.toUser(id)
        } else if (link.isNotEmpty()) {
            Router.tryRoute(link)
        }
    }

    override fun isModified(text: Spannable): Boolean {
        val spanStart = text.getSpanStart(this)
        val spanEnd = text.getSpanEnd(this)
        // A detached span reports -1 bounds and counts as unmodified. Editing "@ann" into "@an"
        // counts as modified.
        return spanStart >= 0 && spanEnd >= 0 && text.subSequence(
            spanStart,
            spanEnd
        ).toString() != source
    }

    fun updateOffsets(source: Spannable) {
        // The span must be attached to source, or the -1 start makes subSequence throw. In "hé
        // @ann", 3 chars precede the span, which gives a byteOffset of 4.
        charStart = source.getSpanStart(this)
        // 计算该 Span 在字节流中的起始位置
        val textBeforeSpan = source.subSequence(0, charStart).toString()
        byteOffset = textBeforeSpan.toByteArray(Charsets.UTF_8).size
    }

    // 获取 Span 占用的字节长度
    fun getByteLength(): Int {
        return byteLengthLazy.value
    }

    override fun onLongClick(widget: View) {
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        // Underline is switched off explicitly. With a null typeface, the paint keeps its current
        // one.
        ds.isUnderlineText = false
        typeface?.let {
            ds.typeface = it
        }
    }
}
