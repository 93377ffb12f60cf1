/*
 * Shows a horizontal row of selectable reply-type cards inside an Android view, with the chosen
 * type's description underneath. The view keeps an IRLReplyTypesState in a Compose state holder,
 * so Content recomposes when `state` is replaced from outside or when a card is tapped. A tap
 * copies the state with the tapped type as selectedType and then calls onTypeChanged, which passes
 * no arguments; listeners read the new choice from `state`. Selection is decided by equality
 * against selectedType, so when it is null no card is highlighted and no description is shown.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.compose.WrapperComposeView
import pdb.app.user.R
import unnamed.IRLReplyTypesState
import unnamed.pxToDp

class IRLReplyTypesView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {

    /**
     * Invoked after every tap, including a tap on the already selected card, once `state` already
     * holds the new selection.
     */
    var onTypeChanged: (() -> Unit)? = null
    /**
     * Backed by mutableStateOf so that reads of `state` inside Content are tracked and any
     * assignment to `state` triggers recomposition.
     */
    private val stateHolder = mutableStateOf(IRLReplyTypesState())
    /**
     * Assign a whole new value, for example via copy, to change what is shown; replacing the value
     * in the holder is what triggers recomposition.
     */
    var state: IRLReplyTypesState
        get() = stateHolder.value
        set(value) {
            stateHolder.value = value
        }

    @Composable
    override fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One card per entry in state.types, in list order; an empty list leaves the row
                // empty and only the description, if any, is drawn.
                state.types.forEach { type ->
                    val selected = type == state.selectedType

                    // Animates the emoji font size whenever selection changes, so a newly chosen
                    // card's emoji grows from 27 to 42 sp and the previously chosen one shrinks
                    // back to 27.
                    val fontSizeAnimated = animateFloatAsState(
                        if (selected) 42f else 27f,
                        label = "fontSize"
                    )

                    // Each card is at least 104 dp wide. A selected card gets a 2 dp border in the
                    // type's borderColor with alpha set to 0.7; an unselected card gets a
                    // one-pixel border at alpha 0.2.
                    Column(
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .requiredSizeIn(minWidth = 104.dp)
                            .clickable {
                                // Selection is written before the callback so onTypeChanged sees
                                // the updated state; copy keeps types and any other fields as they
                                // were.
                                state = state.copy(selectedType = type)
                                onTypeChanged?.invoke()
                            }
                            .background(
                                Color.Black,
                                RoundedCornerShape(12.dp)
                            )
                            .border(
                                if (selected) 2.dp else 1.pxToDp(),
                                type.borderColor.copy(alpha = if (selected) .7f else .2f),
                                RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 8.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Emoji text whose font size is read from the animated value, so it
                        // changes on every animation frame.
                        Text(
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(8.dp),
                            text = type.emoji,
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = fontSizeAnimated.value.sp,
                                fontWeight = FontWeight(600)
                            )
                        )

                        Text(
                            modifier = Modifier
                                .padding(top = 4.dp)
                                .align(Alignment.CenterHorizontally),
                            text = type.name,
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 14.sp,
                                lineHeight = 19.6.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.42.sp,
                                textAlign = TextAlign.Center,
                            )
                        )

                        // Round 20 dp indicator that is filled white with a black check icon when
                        // the card is selected; otherwise only its translucent white outline
                        // shows.
                        Box(
                            modifier = Modifier
                                .padding(top = 8.dp)
                                .align(Alignment.CenterHorizontally)
                                .size(20.dp)
                                .clip(RoundedCornerShape(50))
                                .background(if (selected) Color.White else Color.Unspecified)
                                .border(1.dp, Color(0xB3FFFFFF), CircleShape),
                            contentAlignment = Alignment.TopStart
                        ) {
                            if (selected) {
                                Icon(
                                    imageVector = ImageVector.vectorResource(R.drawable.ic_premium_check),
                                    "",
                                    modifier = Modifier.align(Alignment.Center),
                                    tint = Color.Black
                                )
                            }
                        }
                    }
                }
            }

            // Copied into a local because `state` has a custom getter, which Kotlin will not
            // smart-cast to non-null.
            val selectedType = state.selectedType
            if (selectedType != null) {
                // Description of the selected type, centered under the cards; when nothing is
                // selected this block is absent and the view gets shorter.
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(
                            horizontal = 24.dp,
                            vertical = 16.dp
                        ),
                    text = selectedType.desc,
                    style = TextStyle(
                        color = Color(0xF2FFFFFF),
                        fontSize = 12.sp,
                        lineHeight = 16.8.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                        textAlign = TextAlign.Center
                    )
                )
            }
        }
    }
}
