/*
 * Holds ready-made composable lambdas for the subconscious screens, so callers pass these values
 * into slots instead of writing the content inline. pageContent picks the full-screen background
 * from the current SubconsciousPage, and questionCardContent renders a QuestionCard; both run
 * inside animated content. The button labels take a RowScope receiver, so they fit only in
 * row-scoped slots such as button content. The three "add" labels and the later label take their
 * color from a resource. The other labels read their color from ThemeLocals.current each time they
 * compose.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.repo.subconscious.QuestionCard
import pdb.app.wording.R as WordingR

/**
 * Since this is an object, each lambda is created once and the same instance is handed to every
 * caller.
 */
object SubconsciousComposableSingletons {
    // BG
    val pageContent: @Composable AnimatedContentScope.(SubconsciousPage) -> Unit = { page ->
        if (page != SubconsciousPage.Loading) {
            // Every page other than Loading shows the background image. ContentScale.Crop scales
            // the image until it fills the whole box, keeping its aspect ratio, and cuts off
            // whatever overflows.
            Image(
                painter = painterResource(R.drawable.bg_img_subconscious),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            // The Loading page gets a plain dark fill instead of the image, still at full size, so
            // the screen keeps its layout while loading.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF141416))
            )
        }
    }

    // ADD MBTI
    val addMbtiButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(WordingR.string.subconscious_add_mbti),
            style = TextStyle(
                color = colorResource(id = R.color.content_bg),
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp,
            ),
        )
    }

    // ADD BIO
    val addBioButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(WordingR.string.subconscious_add_bio),
            style = TextStyle(
                color = colorResource(id = R.color.content_bg),
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp,
            ),
        )
    }

    // ADD EDU
    val addEduButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(WordingR.string.subconscious_add_edu),
            style = TextStyle(
                color = colorResource(id = R.color.content_bg),
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp,
            ),
        )
    }

    // LATER
    val laterButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(WordingR.string.later),
            style = TextStyle(
                color = colorResource(id = R.color.gray_04),
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    /**
     * A null argument falls back to the localized loading string, so callers pass null for the
     * default caption. The text is centered across the full available width, not just its own
     * measured width, because of fillMaxWidth.
     */
    val loadingText: @Composable (String?) -> Unit = { text ->
        Text(
            text = text ?: stringResource(WordingR.string.loading),
            modifier = Modifier.fillMaxWidth(),
            style = TextStyle(
                color = ThemeLocals.current.accentTextColor,
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.36.sp,
                textAlign = TextAlign.Center,
                lineHeight = 16.8.sp
            )
        )
    }

    /**
     * Unlike the "add" labels, this label's color comes from the theme's onPrimaryColor rather
     * than a fixed resource color.
     */
    val notifyMeButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(WordingR.string.subconscious_notify_me_action),
            style = TextStyle(
                color = ThemeLocals.current.onPrimaryColor,
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    /**
     * The label is uppercased in code rather than in the string resource. Kotlin's uppercase() is
     * locale-independent, so the result does not change with the device language.
     */
    val dismissButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(WordingR.string.common_dismiss).uppercase(),
            style = TextStyle(
                color = ThemeLocals.current.hintTextColor,
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    /**
     * This label shares dismissButton's style exactly; only the string resource differs, so a
     * style change must be made in both.
     */
    val closeButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(WordingR.string.common_close).uppercase(),
            style = TextStyle(
                color = ThemeLocals.current.hintTextColor,
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    /**
     * This lambda has no receiver, so it can go in any composable slot. The 10dp of vertical
     * padding adds space above and below the centered hint.
     */
    val askAnythingText: @Composable () -> Unit = {
        Text(
            text = stringResource(WordingR.string.subconscious_ask_anything),
            modifier = Modifier.padding(vertical = 10.dp),
            style = TextStyle(
                color = ThemeLocals.current.hintTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.42.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
        )
    }

    /**
     * requiredSizeIn caps the card at 96dp wide even if the parent allows more. The border is
     * drawn with 8dp rounded corners around that capped area. The fully qualified Modifier is the
     * same type as the imported one.
     */
    val questionCardContent: @Composable AnimatedContentScope.(QuestionCard) -> Unit = { card ->
        questionCard(
            modifier = androidx.compose.ui.Modifier
                .requiredSizeIn(maxWidth = 96.dp)
                .border(1.dp, Color(0xB2DCE2FF), RoundedCornerShape(8.dp)),
            question = card,
        )
    }
}
