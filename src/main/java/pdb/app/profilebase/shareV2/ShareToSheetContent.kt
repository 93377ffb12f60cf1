/*
 * Builds the share bottom sheet in Compose. It has three parts: a header with a title and a close
 * button, a horizontally scrolling friend row with an empty state and load-more, and a row of
 * share targets. The friend row reads the sheet's view-model `uiState` LiveData through
 * `observeAsState`, so it recomposes whenever that state emits. `enablePreview` moves the flexible
 * spacer from above the header to below it and adds a story-share cell. Every click hands off to
 * an action object built from `sheet`, the share strings or `view`.
 */
package pdb.app.profilebase.shareV2

import unnamed.LoadState
import unnamed.ShareToSheetLambdas
import unnamed.ItemCellDelegate
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.compose.ListLoad
import pdb.app.wording.R as WordingR

/**
 * `shareLink` and `shareContent` go only to the friend row, and `shareFullContent` feeds the
 * copy-link, X and more cells. `view` is used only by the story action, which exists only in
 * preview mode.
 */
@Composable
fun ShareToSheetContent(enablePreview: Boolean,
                        sheet: ShareToSheet,
                        shareLink: String,
                        shareContent: String,
                        shareFullContent: String,
                        view: View) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Without preview, this weighted spacer takes all the height left above the header, and
        // tapping it runs the outside-click action. In preview mode the spacer moves below the
        // header (see the later check) and is not clickable.
        if (!enablePreview) {
            // The empty area above the sheet is clickable as well
            Spacer(modifier = Modifier
                .weight(1f)
                .clickable(onClick = ShareToSheetOutsideClickAction(sheet)))
        }
        // Only the top corners are rounded, so the 54dp header joins the flat-edged body below
        // without a seam.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .background(
                color = colorResource(id = R.color.content_bg),
                shape = RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp
                ))) {
            Text(text = stringResource(id = WordingR.string.common_share),
                 modifier = Modifier.align(Alignment.Center),
                 style = TextStyle(color = colorResource(id = R.color.gray_01),
                                   fontSize = 16.sp,
                                   fontWeight = FontWeight(600),
                                   letterSpacing = 0.48.sp,
                                   textAlign = TextAlign.Center,
                                   lineHeight = 22.4.sp))
            // Modifier order sets the layout. The end padding sits outside the 30dp circle and the
            // click area covers the whole circle. The inner 4dp padding then leaves a 22dp icon
            // (30 − 2×4) that `FillBounds` stretches to fill.
            Image(painter = painterResource(id = R.drawable.ic_close_24),
                  contentDescription = "",
                  modifier = Modifier
                      .padding(end = 16.dp)
                      .size(30.dp)
                      .align(Alignment.CenterEnd)
                      .background(colorResource(id = R.color.bg_03), CircleShape)
                      .clickable(onClick = CloseListener(sheet))
                      .padding(4.dp),
                  contentScale = ContentScale.FillBounds,
                  colorFilter = ColorFilter.tint(colorResource(id = R.color.gray_04)))
        }
        // In preview mode the weighted spacer sits between the header and the body, pushing the
        // body to the bottom while the header stays at the top.
        if (enablePreview) {
            Spacer(modifier = Modifier.weight(1f))
        }
        // `observeAsState()` without an initial value starts from the LiveData's current value,
        // which can be null. That is why the state is read with `?.` below.
        val uiState = sheet.viewModelOf().uiState.observeAsState()
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(id = R.color.content_bg))
            .navigationBarsPadding(),
               verticalArrangement = Arrangement.Top,
               horizontalAlignment = Alignment.Start) {
            Text(text = stringResource(id = WordingR.string.share_send_on_pdb),
                 modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                 style = TextStyle(color = colorResource(id = R.color.gray_04),
                                   fontSize = 14.sp,
                                   fontWeight = FontWeight(400),
                                   letterSpacing = 0.42.sp,
                                   lineHeight = 19.6.sp))
            Box(modifier = Modifier.padding(top = 8.dp)) {
                val listState = rememberLazyListState()
                // The row's item content comes from the current state snapshot, so each new
                // `uiState` emission rebuilds the items.
                LazyRow(state = listState,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        content = ShareToSheetRowContent(uiState.value, shareLink, shareContent, sheet))
                // The empty message is drawn in the same Box as the row, layered over it. It shows
                // only for `LoadState.EMPTY`; a null state shows nothing.
                if (uiState.value?.loadState == LoadState.EMPTY) {
                    // The two strings are joined by two spaces, and only the second is tinted
                    // green. The click handler sits on the whole Text, though, so tapping either
                    // part opens the web action.
                    val infiniteText = buildAnnotatedString {
                        append(sheet.getString(WordingR.string.no_friends_yet))
                        append("  ")
                        withStyle(SpanStyle(color = colorResource(id = R.color.pbdgreen_04))) {
                            append(sheet.getString(WordingR.string.meet_new_friends))
                        }
                    }
                    Text(text = infiniteText,
                         modifier = Modifier
                             .padding(horizontal = 24.dp, vertical = 24.dp)
                             .clickable(onClick = ShareToSheetOpenWebAction(sheet)),
                         color = colorResource(id = R.color.gray_02),
                         fontSize = 14.sp)
                }
                // `ListLoad` gets the same `listState` as the `LazyRow`, so its load-more request
                // depends on that row's scroll position.
                ListLoad(listState = listState, onRequestLoadMore = ShareToSheetLoadAction(sheet))
            }
            Text(text = stringResource(id = WordingR.string.common_share_to),
                 modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 8.dp),
                 style = TextStyle(color = colorResource(id = R.color.gray_04),
                                   fontSize = 14.sp,
                                   fontWeight = FontWeight(400),
                                   letterSpacing = 0.42.sp,
                                   lineHeight = 19.6.sp))
            // Cells appear in a fixed order: copy link, story (preview only), X, then more. The
            // row scrolls horizontally when the cells are wider than the screen.
            Row(modifier = Modifier
                .padding(horizontal = 16.dp)
                .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top) {
                // Copy link passes `shareFullContent` rather than `shareLink`, so the copied text
                // is the full share content.
                ItemCellDelegate(modifier = Modifier.clickable(onClick = ShareToSheetCopyLinkAction(shareFullContent, sheet)),
                                 iconContent = ShareToSheetLambdas.linkCellLambda,
                                 text = stringResource(id = WordingR.string.share_copy_link))
                if (enablePreview) {
                    ItemCellDelegate(modifier = Modifier.clickable(onClick = ShareToSheetShowContainerAction(sheet, view)),
                                     iconContent = ShareToSheetLambdas.instagramCellLambda,
                                     text = stringResource(id = WordingR.string.share_story))
                }
                // The label is a literal rather than a string resource, so it stays the same in
                // every locale.
                ItemCellDelegate(modifier = Modifier.clickable(onClick = ShareToSheetTwitterAction(sheet, shareFullContent)),
                                 iconContent = ShareToSheetLambdas.twitterCellLambda,
                                 text = "X")
                ItemCellDelegate(modifier = Modifier.clickable(onClick = ShareToSheetMoreAction(shareFullContent, sheet)),
                                 iconContent = ShareToSheetLambdas.moreCellLambda,
                                 text = stringResource(id = WordingR.string.common_more))
            }
            // The column has `navigationBarsPadding`, so this 12dp gap sits above the navigation
            // bar inset rather than inside it.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}
