/*
 * Renders the profile picker: a text field that starts debounced searches, an optional filter row
 * hosted as an Android view, and a lazy list of profile rows that ends with a status footer. Typed
 * text reaches onSearch after a 300 ms pause. Scrolling near the end asks for the next page,
 * through the trending loader or the search loader depending on whether the view model's query is
 * empty. The footer follows loadState, and its retry line uses the same choice of loader.
 */
package pdb.app.search.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay
import pdb.app.base.R
import pdb.app.base.wigets.filter.MultiFiltersView
import pdb.app.repo.profile.ProfileItem
import unnamed.LoadState

/**
 * Content of SelectProfileSheet: a search box, the category filter row (when the view model has
 * filters), and the profiles found, paged as the list nears its end. Typing searches after a short
 * pause; a leading "@" searches users. [onLoadTrendingMore] pages the default list (empty query),
 * [onLoadMoreSearch] the list of a search.
 */
@OptIn(FlowPreview::class)
@Composable
fun SelectProfileScreen(
    uiState: SelectProfileViewModel.UiState,
    onProfileClick: (ProfileItem) -> Unit,
    onSearch: (String, Boolean) -> Unit,
    onLoadMoreSearch: () -> Unit,
    onTabChanged: (List<MultiFiltersView.FilterItem>) -> Unit,
    onLoadTrendingMore: () -> Unit,
) {
    // The field starts from the view model's query, and rememberSaveable keeps the typed text
    // across recreation.
    var query by rememberSaveable { mutableStateOf(uiState.query.orEmpty()) }
    // typed lives in plain remember, so after a recreation it is false again and the restored text
    // is not searched until the user edits it.
    var typed by remember { mutableStateOf(false) }
    // Keyed on query, each keystroke cancels the pending effect and restarts it, so only text left
    // unchanged for 300 ms reaches onSearch.
    LaunchedEffect(query) {
        // On the first composition query holds the initial value; skipping it keeps opening the
        // sheet from repeating the view model's own search.
        if (!typed) return@LaunchedEffect
        delay(300)
        val text = query.trim()
        // For example, "  @anna " trims to "@anna" and calls onSearch("anna", true), while "anna"
        // calls onSearch("anna", false); only one leading "@" is removed.
        onSearch(text.removePrefix("@"), text.startsWith("@"))
    }

    val listState = rememberLazyListState()
    val nearEnd by remember {
        // derivedStateOf reads layoutInfo on every scroll, but nearEnd only notifies readers when
        // the boolean flips.
        derivedStateOf {
            val info = listState.layoutInfo
            // When no item is visible, the last index falls back to 0.
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            // An empty list never counts as near the end. With 10 profiles plus the footer,
            // totalItemsCount is 11, so this turns true once index 8 or later is visible.
            info.totalItemsCount > 0 && last >= info.totalItemsCount - 3
        }
    }
    // The effect is also keyed on the profile count, so when a page arrives and the end is still
    // on screen, the next page is asked for without more scrolling.
    LaunchedEffect(nearEnd, uiState.profiles.size) {
        // LOADING and NO_MORE block a request; every other state lets one through.
        if (nearEnd && uiState.loadState != LoadState.LOADING && uiState.loadState != LoadState.NO_MORE) {
            // The loader is chosen by the view model's query, not the field's text, so while a
            // typed search is still pending the current list keeps paging.
            if (uiState.query.isNullOrEmpty()) onLoadTrendingMore() else onLoadMoreSearch()
        }
    }

    Column(
        Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.content_bg), RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .padding(top = 16.dp)
    ) {
        // Each edit sets typed and updates query, which restarts the debounce effect.
        OutlinedTextField(
            value = query,
            onValueChange = {
                typed = true
                query = it
            },
            singleLine = true,
            placeholder = { Text(stringResource(pdb.app.wording.R.string.search)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        )
        if (uiState.filters.isNotEmpty()) {
            val context = LocalContext.current
            // The filter view is built once while this branch stays in composition and is reused;
            // its listener forwards each pick to onTabChanged.
            val filtersView = remember {
                MultiFiltersView(context).apply { onFilterChanged = { onTabChanged(it) } }
            }
            // The selection is applied again whenever the view model's filter list changes.
            LaunchedEffect(uiState.filters) { filtersView.selectFilters(uiState.filters) }
            // factory returns the remembered instance, so the hosted view is the same one the
            // effect above updates.
            AndroidView(
                factory = { filtersView },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
            )
        }
        LazyColumn(state = listState, modifier = Modifier.fillMaxWidth()) {
            items(uiState.profiles) { profile ->
                ProfileRow(profile) { onProfileClick(profile) }
            }
            // This footer item is counted in totalItemsCount, which the nearEnd check relies on.
            item {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // NONE, SUCCESS and NO_MORE leave the footer blank.
                    when (uiState.loadState) {
                        LoadState.LOADING -> CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                        LoadState.EMPTY -> Text(
                            stringResource(pdb.app.wording.R.string.common_no_results),
                            color = colorResource(R.color.gray_03),
                            fontSize = 14.sp,
                        )
                        LoadState.ERROR -> Text(
                            stringResource(pdb.app.wording.R.string.common_tap_to_retry),
                            color = colorResource(R.color.gray_02),
                            fontSize = 14.sp,
                            modifier = Modifier.clickable {
                                // Retry picks the loader the same way the paging effect does.
                                if (uiState.query.isNullOrEmpty()) onLoadTrendingMore() else onLoadMoreSearch()
                            },
                        )
                        else -> Unit
                    }
                }
            }
        }
    }
}

/** One profile: cover, name and type. */
@Composable
private fun ProfileRow(profile: ProfileItem, onClick: () -> Unit) {
    // The click sits before the padding, so the whole padded row responds to taps.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The cover is cropped to fill a 48 dp square with rounded corners.
        AsyncImage(
            model = profile.coverUrl(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(8.dp)),
        )
        // weight(1f) gives the text column the rest of the row, so a long title is cut with an
        // ellipsis instead of pushing the row wider.
        Column(Modifier.weight(1f)) {
            Text(
                profile.title(),
                color = colorResource(R.color.gray_01),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The type line appears only when mbti() is non-null and non-empty.
            profile.mbti()?.takeIf { it.isNotEmpty() }?.let {
                Text(it, color = colorResource(R.color.gray_03), fontSize = 13.sp, maxLines = 1)
            }
        }
    }
}
