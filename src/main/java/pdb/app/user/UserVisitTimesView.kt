/*
 * Shows a one-line banner of who visited and how many times, followed by a tappable incognito
 * prompt and an arrow, as Compose content inside an Android view. The banner reads the observable
 * state field, so assigning a new state recomposes it, and it animates in or out as the count
 * crosses zero. Tapping the prompt text or the arrow calls the same onGoIncognito callback.
 */
package pdb.app.user

import android.content.Context
import android.util.AttributeSet
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R as coreR
import pdb.app.compose.WrapperComposeView
import pdb.app.wording.R
import unnamed.VisitTimesState

/**
 * JvmOverloads generates the shorter constructor overloads, including the Context and AttributeSet
 * pair that XML inflation calls.
 */
class UserVisitTimesView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {
    /**
     * The click lambdas read this property when tapped, not when composed, so it can be set or
     * replaced at any time; while it is null, taps do nothing.
     */
    var onGoIncognito: (() -> Unit)? = null

    // Who visited and how many times; the row is hidden while the count is zero
    var state: VisitTimesState by mutableStateOf(VisitTimesState("", 0L))

    @Composable
    override fun Content() {
        // Visibility comes only from the count: times 3 shows the row and times 0 hides it with an
        // animation. The default state has 0, so nothing shows until a positive count is assigned.
        AnimatedVisibility(
            visible = state.times > 0L,
            modifier = Modifier
                .fillMaxWidth()
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives this text all the width left over, which pushes the prompt and
                // arrow to the end edge. The count is passed to the string resource as text, so 3
                // becomes "3".
                Text(
                    modifier = Modifier
                        .padding(16.dp)
                        .weight(1f)
                        .align(Alignment.CenterVertically),
                    text = stringResource(
                        id = R.string.user_visit_who_x_times,
                        state.who,
                        state.times.toString()
                    ),
                    style = TextStyle(
                        color = colorResource(id = coreR.color.solid_white_100_a95),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp
                    )
                )
                // clickable comes before padding, so the 16dp vertical padding is part of the
                // touch area.
                Text(
                    modifier = Modifier
                        .clickable(onClick = { onGoIncognito?.invoke() })
                        .padding(vertical = 16.dp)
                        .align(Alignment.CenterVertically),
                    text = stringResource(id = R.string.user_go_incognito),
                    style = TextStyle(
                        color = colorResource(id = coreR.color.solid_whitetrans_60),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp
                    ),

                    )
                // The 16dp end padding matches the first text's inset, and because clickable comes
                // first, that padding is also part of the touch area.
                Icon(
                    modifier = Modifier
                        .clickable(onClick = { onGoIncognito?.invoke() })
                        .padding(end = 16.dp)
                        .align(Alignment.CenterVertically),
                    contentDescription = "arrow",
                    imageVector = ImageVector.vectorResource(id = coreR.drawable.ic_arrow_16),
                    tint = colorResource(id = coreR.color.solid_whitetrans_60)
                )
            }
        }
    }
}
