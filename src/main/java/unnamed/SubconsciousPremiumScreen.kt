/*
 * Draws a full-screen sheet for buying tokens: a title, a subtitle with the user's current token
 * count, a list of token products, a buy button for the selected product and a close button. It
 * keeps no state of its own. Load state, products, selection and token count all arrive as
 * parameters, and every tap goes back out through the three callbacks. Tapping a cell only reports
 * the item, so the highlight moves only when the caller passes a new activeItem. initState decides
 * whether the list, a loading spinner over the list, or an error view fills the upper area.
 */
package unnamed

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.wording.R

/**
 * With only the three callbacks supplied, the defaults show the loading spinner over the titles,
 * with no product cells and no buy button. The subtitle then reads a token count of 0.
 */
@Composable
internal fun SubconsciousPremiumScreen(
    initState: LoadState = LoadState.LOADING,
    items: List<TokenProductItem> = listOf(),
    activeItem: TokenProductItem? = null,
    tokens: Int = 0,
    onRequestPurchase: (TokenProductItem) -> Unit,
    onRequestDismiss: () -> Unit,
    onRequestLoad: () -> Unit,
) {
    val colors = ThemeLocals2.colors.current
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives this box all the height the two buttons below leave free. The
            // buttons stay pinned at the bottom while the list scrolls inside this box.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The list is built in every state except ERROR, including LOADING. While loading,
                // the spinner added later in this Box draws on top of whatever the list already
                // shows.
                if (initState != LoadState.ERROR) {
                    // Centering the scrolling column inside the weighted box keeps a short list
                    // vertically centered. A list taller than the box scrolls from the top.
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = stringResource(R.string.subconscious_purchase_title),
                            style = TextStyle(
                                fontSize = 24.sp,
                                fontWeight = FontWeight(400),
                                color = colors.primaryTextColor,
                                textAlign = TextAlign.Center,
                            ),
                            modifier = Modifier
                                .padding(horizontal = 24.dp)
                                .align(Alignment.CenterHorizontally),
                        )
                        // The tokens parameter is passed as the format argument of the subtitle
                        // string, so the text shows the caller's count, for example 0 when the
                        // default is used.
                        Text(
                            text = stringResource(
                                R.string.subconscious_purchase_subtitle,
                                tokens
                            ),
                            style = TextStyle(
                                fontSize = 14.sp,
                                lineHeight = 19.6.sp,
                                fontWeight = FontWeight(400),
                                color = colors.hintTextColor,
                                textAlign = TextAlign.Center,
                                letterSpacing = 0.42.sp,
                            ),
                            modifier = Modifier
                                .padding(horizontal = 24.dp, vertical = 4.dp)
                                .align(Alignment.CenterHorizontally),
                        )
                        Spacer(modifier = Modifier.height(24.dp))
                        for (item in items) {
                            // The selection is matched by productId rather than object identity,
                            // so an item rebuilt with the same id still shows as selected. Tapping
                            // a cell calls onRequestPurchase with that cell's item.
                            PurchaseItemCell(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = 24.dp,
                                        vertical = 4.dp
                                    )
                                    .border(
                                        width = 1.dp,
                                        color = if (item.productId == activeItem?.productId) colors.primaryTextColor else colors.primaryTextBgColor,
                                        shape = RoundedCornerShape(8.dp)
                                    )
                                    .padding(horizontal = 16.dp, vertical = 10.dp)
                                    .onClick { onRequestPurchase(item) },
                                item = item,
                                isActive = item.productId == activeItem?.productId,
                                onCheckedChanged = { onRequestPurchase(item) }
                            )
                        }
                    }
                }
                // In a Box, later children draw above earlier ones, so the spinner overlays the
                // list. In ERROR the list was skipped above, so the error view stands alone. Its
                // click calls onRequestLoad, so reloading is left to the caller.
                if (initState == LoadState.LOADING) {
                    CpLoadingView(
                        modifier = Modifier.align(Alignment.Center),
                        color = colors.primaryTextColor
                    )
                } else if (initState == LoadState.ERROR) {
                    CpErrorView(
                        modifier = Modifier.align(Alignment.Center),
                        onErrorClick = onRequestLoad
                    )
                }
            }
            // The buy button appears only once a product is selected. It calls the same
            // onRequestPurchase as tapping a cell, so the screen itself does not tell a selection
            // tap from a buy tap.
            if (activeItem != null) {
                Button(
                    onClick = {
                        onRequestPurchase(activeItem)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 12.dp)
                        .align(Alignment.CenterHorizontally),
                    shape = CircleShape,
                    colors = ButtonDefaults.textButtonColors(
                        containerColor = colors.primaryTextColor,
                    ),
                    contentPadding = PaddingValues(
                        horizontal = 24.dp, vertical = 15.dp
                    ),
                ) {
                    Text(
                        text = if (activeItem.tokens <= 1) {
                            stringResource(
                                R.string.subconscious_purchase_buy_x_question,
                                activeItem.tokens.toString()
                            )
                        } else {
                            stringResource(
                                R.string.subconscious_purchase_buy_x_questions,
                                activeItem.tokens.toString()
                            )
                        },
                        style = TextStyle(
                            fontSize = 12.sp,
                            lineHeight = 16.8.sp,
                            fontWeight = FontWeight(600),
                            color = colors.onPrimaryColor,
                            letterSpacing = 0.24.sp,
                        )
                    )
                }
            }
            // The close button sits outside the weighted box and is shown in every load state, so
            // the user can dismiss the sheet while it is loading or after an error.
            Button(
                onClick = onRequestDismiss,
                modifier = Modifier
                    .padding(top = 12.dp, bottom = 20.dp)
                    .align(Alignment.CenterHorizontally),
                shape = CircleShape,
                colors = ButtonDefaults.textButtonColors(
                    containerColor = Color.Transparent,
                ),
                contentPadding = PaddingValues(
                    horizontal = 24.dp, vertical = 15.dp
                ),
            ) {
                // The close content is passed the Button's RowScope receiver, so it lays out
                // inside the button's row.
                SubconsciousComposableSingletons.closeButton(this)
            }
        }
    }
}
