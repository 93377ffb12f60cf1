/*
 * Shows a translate icon chip that gains a background and a lowercase "on" label when switched on.
 * The whole chip animates out of view when the app language code equals "en", ignoring case.
 * Colors come from the style flow, which Content collects. The on/off flag is a Compose state
 * flipped by toggleVisible, so each toggle recomposes the background and animates the label in or
 * out.
 */
package pdb.app.compose.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.base.R
import pdb.app.compose.WrapperComposeView
import pdb.app.wording.R as WordingR
import unnamed.AppUtils
import unnamed.TranslationStyle

class TranslationSwitcher @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    WrapperComposeView(context, attributeSet, defStyleAttr) {

    /**
     * Assigning a new TranslationStyle recomposes the chip with its icon, text and background
     * colors.
     */
    val style = MutableStateFlow(TranslationStyle())

    /**
     * Starts off, so there is no background and no label until toggleVisible is first called.
     */
    val visible = mutableStateOf(false)

    @Composable
    override fun Content() {
        AnimatedVisibility(
            visible = AppUtils.languageCode.equals("en", true).not()
        ) {
            val style = style.collectAsState().value
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (visible.value) {
                            // The style's background color is used only while the switch is on.
                            // When off, the chip gets Color.Unspecified instead.
                            style.backgroundColor
                        } else {
                            Color.Unspecified
                        }
                    )
                    .padding(6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_translate),
                    contentDescription = "translation",
                    tint = style.iconColor
                )
                // This nested visibility animates only the label, while the icon stays shown in
                // both states.
                AnimatedVisibility(visible = visible.value) {
                    Text(
                        text = stringResource(WordingR.string.common_ON).lowercase(),
                        color = style.textColor,
                        fontSize = 8.sp
                    )
                }
            }
        }
    }

    /**
     * Each call flips the flag, so two calls in a row return the chip to its earlier look.
     */
    fun toggleVisible() {
        visible.value = visible.value.not()
    }
}
