/*
 * Builds a translation sheet from composables: a header with a title and a close button, an
 * optional target-language chooser, the translated text with a load-state overlay, and a bottom
 * action row. All data (result text, language name and list, load state) comes from the caller,
 * and every user action goes back through a callback. The only state held here is whether the
 * language dropdown is open.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lab.dooze.translator.LangCode
import pdb.app.base.R
import pdb.app.wording.R as WordingR

/**
 * Stateless apart from the dropdown flag. The caller must pass a new result, langName or state to
 * change what is shown, because the callbacks only report intent and never change anything here.
 */
@Composable
fun TranslatorSheetScreen(
    result: String,
    langName: String?,
    languages: List<LangCode> = listOf(),
    state: LoadState = LoadState.NONE,
    onRequestRetry: () -> Unit,
    onRequestChangeTargetLang: (key: String, value: String) -> Unit,
    onRequestTranslateByOther: () -> Unit,
    onRequestClose: () -> Unit
) {
    // The remembered flag lasts across recompositions but resets to closed if the sheet leaves
    // composition. Tapping the language row opens it, and a dismiss or an item pick closes it.
    val isLangChooserExpanded = remember {
        mutableStateOf(false)
    }
    // The background modifier sits outside verticalScroll, so the rounded-top background stays in
    // place while the content scrolls. A long result scrolls inside the sheet instead of being cut
    // off.
    Column(
        modifier = Modifier
            .background(
                color = colorResource(id = R.color.content_bg),
                shape = RoundedCornerShape(
                    topStart = 16.dp, topEnd = 16.dp
                )
            )
            .verticalScroll(rememberScrollState())
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title and close button are aligned separately inside one Box. The title stays centred
        // across the full width no matter how wide the button is, though a long title could run
        // under the button.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = stringResource(id = WordingR.string.chat_action_translate),
                style = TextStyle(
                    color = colorResource(id = R.color.gray_02),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(600),
                    textAlign = TextAlign.Center,
                    lineHeight = 22.4.sp,
                    letterSpacing = 0.48.sp,
                ),
            )
            // Clickable comes before background and padding, so the tap area takes in the whole
            // tinted circle and its 6dp padding, not just the icon.
            Image(
                modifier = Modifier
                    .clickable {
                        onRequestClose()
                    }
                    .background(
                        color = colorResource(id = R.color.bg_03),
                        shape = CircleShape
                    )
                    .padding(6.dp)
                    .align(Alignment.CenterEnd),
                painter = painterResource(id = R.drawable.ic_new_close),
                contentDescription = "",
                colorFilter = ColorFilter.tint(
                    colorResource(id = R.color.gray_04)
                ),
                contentScale = ContentScale.FillBounds
            )
        }
        // When langName is null, both the chooser row and its dropdown are left out, so the target
        // language cannot be changed. When langName is set but languages is empty, the menu still
        // opens, just with no items.
        if(langName != null){
            Row(
                modifier = Modifier
                    .padding(start = 24.dp, top = 16.dp, end = 0.dp, bottom = 24.dp)
                    .clickable {
                        isLangChooserExpanded.value = true
                    },
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(space = 2.dp)
            ) {
                Text(
                    modifier = Modifier
                        .align(alignment = Alignment.CenterVertically),
                    text = langName,
                    style = TextStyle(
                        color = colorResource(id = R.color.pbdgreen_04),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(600),
                        lineHeight = 16.8.sp,
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.24.sp,
                    ),
                )
                Image(
                    modifier = Modifier.align(alignment = Alignment.CenterVertically),
                    painter = painterResource(id = R.drawable.ic_arrow_couple),
                    contentDescription = ""
                )
            }
            // The menu height is capped at 75% of the available height, so a long language list
            // scrolls inside it. It is shifted 16dp to the right.
            DropdownMenu(
                expanded = isLangChooserExpanded.value,
                onDismissRequest = {
                    isLangChooserExpanded.value = false
                },
                modifier = Modifier
                    .background(color = colorResource(id = R.color.content_bg))
                    .fillMaxHeight(fraction = 0.75f),
                offset = DpOffset(x = 16.dp, y = 0.dp)
            ) {
                // Each LangCode is destructured into its first two components, which are shown as
                // the label and passed as key and value. The menu is closed before the callback
                // runs, so it does not stay open even if the caller recomposes with new values.
                languages.forEach { (code, name) ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                modifier = Modifier.padding(
                                    horizontal = 24.dp, vertical = 8.dp
                                ),
                                text = name,
                                fontSize = 12.sp,
                                fontWeight = FontWeight(500),
                                color = colorResource(id = R.color.gray_02),
                            )
                        },
                        onClick = {
                            isLangChooserExpanded.value = false
                            onRequestChangeTargetLang(code, name)
                        },
                    )
                }

            }
        }
        // The 240dp minimum height keeps the result area the same size while the result is empty,
        // for example during loading. This gives the centred load-state widget room and stops the
        // sheet from jumping when text arrives.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(
                    minHeight = 240.dp
                )
                .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 24.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = result,
                color = colorResource(id = R.color.gray_01),
                fontSize = 16.sp
            )
            // Loading, error (tap to retry) or empty feedback, centred over the result.
            PagingWidgets.loadState(modifier = Modifier.align(Alignment.Center), state = state, onErrorClick = onRequestRetry)
        }
        // The bottom row always puts the copy icon at the end. The element before it takes weight
        // 1 in both branches.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Only in the ERROR state is the alternative-translation link shown. It takes the
            // remaining width, and tapping it calls onRequestTranslateByOther.
            if (state == LoadState.ERROR) {
                Text(
                    modifier = Modifier
                        .padding(
                            horizontal = 24.dp,
                            vertical = 12.dp
                        )
                        .weight(1F)
                        .align(alignment = Alignment.CenterVertically)
                        .clickable {
                            onRequestTranslateByOther()
                        },
                    text = stringResource(id = WordingR.string.translate_via_google),
                    color = colorResource(id = R.color.sematic_link),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(500)
                )
            } else {
                // An empty weighted Spacer takes the link's place, so the copy icon stays
                // right-aligned in every non-error state.
                Spacer(modifier = Modifier.weight(1F))
            }
            // LocalContext is read during composition because the click lambda is not composable
            // and cannot read it there.
            val context = LocalContext.current
            Icon(
                modifier = Modifier
                    .padding(
                        horizontal = 24.dp,
                        vertical = 12.dp
                    )
                    .align(alignment = Alignment.CenterVertically)
                    .clickable {
                        // Copies whatever result currently holds, with no check on the load state.
                        // This includes an empty or stale string.
                        ClipboardUtils.copyToClipboard(context, result)
                    },
                painter = painterResource(id = R.drawable.ic_content_copy),
                contentDescription = "",
                tint = colorResource(id = R.color.gray_02)
            )

        }
    }
}
