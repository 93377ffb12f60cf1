package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.isVisible

import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.PDBImageView

import unnamed.dp
import unnamed.getColorCompat

/**
 * A horizontal row that holds a 12dp icon, a main text view and, once needed, a purple pronoun
 * label that can be tapped.
 */
class PronounTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : LinearLayout(
    context,
    attributeSet,
    style
) {
    private var pronounRoute: String? = null
    /**
     * Receives the same attribute set and style as this layout, so XML text attributes apply to
     * the main text.
     */
    val textView = PBDTextView(
        context,
        attributeSet,
        style
    )

    val ivPronoun = PDBImageView(context)

    /**
     * Stays null until setPronounText receives non-empty text. After that, the one instance is
     * reused.
     */
    private var contentText: PBDTextView? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(
            ivPronoun,
            LayoutParams(
                12.dp,
                12.dp
            ).apply {
                marginEnd = 4.dp
            }
        )
        addView(textView)
    }

    private fun onContentClick(view: View) {
        pronounRoute?.apply {
            Router.tryRoute(this)
        }
    }

    /**
     * Empty or null text hides an existing label and returns early, leaving the stored route as it
     * was. Otherwise the label is created once, added after textView and then updated on later
     * calls.
     */
    fun setPronounText(text: String?, pronounRoute: String?) {
        if (text.isNullOrEmpty()) {
            contentText?.visibility = View.GONE
            return
        }
        this.pronounRoute = pronounRoute
        contentText = contentText ?: PBDTextView(context).apply {
            textSize = 12f
            setTextColor(context.getColorCompat(R.color.purple_04))
            setFontWeight(600)
            // A tap routes to the route given in the most recent non-empty call, and does nothing
            // when that route is null.
            setOnClickListener(::onContentClick)
            addView(
                this,
                LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = 4.dp
                }
            )
        }
        contentText?.text = text
        contentText?.visibility = View.VISIBLE
    }

    /**
     * The row stays visible if the icon is visible, the new text is not empty, or the pronoun
     * label is showing. It is hidden only when all three are empty or hidden.
     */
    fun setTextEmptyGone(text: CharSequence?) {
        textView.text = text
        val visible = ivPronoun.visibility == VISIBLE
                || !text.isNullOrEmpty()
                || contentText?.isVisible == true
        isVisible = visible
    }
}
