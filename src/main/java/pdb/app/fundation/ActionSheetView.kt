/*
 * A Compose-backed view that draws the current Style through ActionSheetScreen and forwards taps
 * to two callback properties set by its owner. styleState is observable state, so assigning a new
 * Style redraws the content. While it is null, nothing is drawn.
 */
package pdb.app.fundation

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pdb.app.compose.WrapperComposeView
import pdb.app.fundation.ActionAlertSheet.Action
import pdb.app.fundation.ActionAlertSheet.Style

class ActionSheetView @JvmOverloads constructor(
    context: Context,
    attr : AttributeSet? = null,
    defStyleAttr : Int = 0
) : WrapperComposeView(context,attr,defStyleAttr){
    /**
     * Writing value triggers recomposition of Content.
     */
    var styleState : MutableState<Style?> = mutableStateOf(null)

    var onActionClick : ((Action)->Unit)? = null
    var onOutsizeClick : (()->Unit)? = null

    @Composable
    override fun Content() {
        val style = styleState.value ?: return
        // The clickable column covers the padding and spacers, so taps there are reported as
        // outside taps.
        Column(
            modifier = Modifier
                .clickable {
                    onOutsizeClick?.invoke()
                }.padding(horizontal = 32.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Two equal-weight spacers split any spare height, keeping the screen vertically
            // centred when the column is taller than its content.
            Spacer(Modifier.weight(1f))
            ActionSheetScreen(style) {
                onActionClick?.invoke(it)
            }
            Spacer(Modifier.weight(1f))
        }
    }
}
