/*
 * Hosts a SlideAnimText composable inside a classic Android view. The setters write into two state
 * flows, and Content collects both, so each new text or style recomposes the shown text.
 */
package pdb.app.compose.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.SlideAnimText

class SlideAnimTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AbstractComposeView(context, attributeSet, defStyleAttr) {

    val text = MutableStateFlow<AnnotatedString?>(null)

    val textStyle = MutableStateFlow(TextStyle())

    fun setText(str: String?) {
        text.value = str?.let { AnnotatedString(it) }
    }

    fun setText(string: AnnotatedString?) {
        text.value = string
    }

    fun setTextStyle(textStyle: TextStyle) {
        this.textStyle.value = textStyle
    }

    /**
     * Builds the new style from the current one, so action = { it.copy(fontSize = 20.sp) } changes
     * only the size and keeps the rest.
     */
    fun setTextStyle(action: (TextStyle) -> TextStyle) {
        textStyle.value = action(textStyle.value)
    }

    @Composable
    override fun Content() {
        // Text starts as null, so the view stays empty until a setter supplies a value.
        val text = text.collectAsState().value ?: return
        val textStyle = textStyle.collectAsState().value
        SlideAnimText(
            content = text,
            textStyle = textStyle
        )
    }
}
