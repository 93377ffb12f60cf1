/*
 * Draws a modal prompt that asks the user to complete their profile: a half-transparent black
 * backdrop fills the screen, and a rounded card in its centre holds a title, up to three add
 * buttons and a later button. Each add button appears only when the state's tasks report that item
 * as needed. Its click action tracks an analytics event, clears the overlay through the activity's
 * view model and routes to the matching profile settings subpage. The later button only clears the
 * overlay, and both the backdrop and the card get no-op click handlers.
 */
package pdb.app.user.subconscious

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.SubconsciousButtonContents
import unnamed.SubconsciousState
import unnamed.appClickable

internal class SubconsciousContent(
    private val state: SubconsciousState,
    private val activity: SubconsciousActivity,
) {

    /**
     * Builds the whole overlay from the state and activity passed at construction, and each
     * recomposition creates new click-action objects for the buttons.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Color(0x80000000) is ARGB with alpha 0x80, which is 128 of 255 or about 50%, so the
        // content underneath stays visible but dimmed; the click handler and the background both
        // span the full screen.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .appClickable(BackgroundClickAction)
                .background(color = Color(0x80000000)),
            contentAlignment = Alignment.TopStart,
        ) {
            // Modifier order shapes the card: the 30dp horizontal padding comes before background,
            // so the rounded surface is inset from the screen edges. The second padding lies
            // inside the background and insets the contents by 24dp at the sides and 32dp at the
            // top, with none at the bottom. For example, on a 360dp-wide screen the card is 300dp
            // wide and its contents 252dp.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp)
                    .appClickable(ContentClickAction)
                    .background(
                        color = colorResource(R.color.content_bg),
                        shape = RoundedCornerShape(16.dp),
                    )
                    .padding(
                        start = 24.dp, top = 32.dp, end = 24.dp,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title's own align centres it even though the column aligns its children to
                // Start, and the 32dp bottom padding sets it apart from the first button; its
                // 22.4sp line height is 1.4 times the 16sp font size.
                Text(
                    text = stringResource(WordingR.string.subconscious_require_alert_title),
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = 32.dp),
                    style = TextStyle(
                        color = colorResource(R.color.gray_02),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(weight = 400),
                        letterSpacing = 0.48.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.4.sp,
                    ),
                )
                // If tasks() is null, none of the three add buttons appear. Otherwise each flag is
                // checked on its own, so anywhere from zero to three buttons can show, always in
                // the order MBTI, bio, education.
                state.tasks()?.takeIf { it.needsMbti() }?.let {
                    Button(
                        onClick = MbtiClickAction(activity = activity),
                        modifier = Modifier
                            .fillMaxWidth(),
                        shape = CircleShape,
                        colors = ButtonDefaults.textButtonColors(
                            containerColor = colorResource(R.color.pbdgreen_04),
                        ),
                        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 15.dp),
                        content = SubconsciousButtonContents.getAddMbtiButton(),
                    )
                }
                // Uses the same green container, shape and padding as the MBTI button, and differs
                // only in its action and label.
                state.tasks()?.takeIf { it.needsBio() }?.let {
                    Button(
                        onClick = BioClickAction(activity = activity),
                        modifier = Modifier
                            .fillMaxWidth(),
                        shape = CircleShape,
                        colors = ButtonDefaults.textButtonColors(
                            containerColor = colorResource(R.color.pbdgreen_04),
                        ),
                        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 15.dp),
                        content = SubconsciousButtonContents.getAddBioButton(),
                    )
                }
                // tasks() is called again for each button rather than read once, so each check
                // uses whatever the state returns at that call.
                state.tasks()?.takeIf { it.needsEducation() }?.let {
                    Button(
                        onClick = EducationClickAction(activity = activity),
                        modifier = Modifier
                            .fillMaxWidth(),
                        shape = CircleShape,
                        colors = ButtonDefaults.textButtonColors(
                            containerColor = colorResource(R.color.pbdgreen_04),
                        ),
                        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 15.dp),
                        content = SubconsciousButtonContents.getAddEduButton(),
                    )
                }
                // Always shown, even when no add button is. Its transparent container leaves only
                // the label from getLaterButton visible. With no bottom padding on the card, this
                // button's 15dp vertical content padding is the only space below its label.
                Button(
                    onClick = CloseClickAction(activity = activity),
                    modifier = Modifier
                        .fillMaxWidth(),
                    shape = CircleShape,
                    colors = ButtonDefaults.textButtonColors(
                        containerColor = Color.Transparent,
                    ),
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 15.dp),
                    content = SubconsciousButtonContents.getLaterButton(),
                )
            }
        }
    }
}
