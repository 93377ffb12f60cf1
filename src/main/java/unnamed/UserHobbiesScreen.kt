/*
 * Shows a user's collections as a scrolling list of cards. A first card always holds two fixed
 * rows, for the profile and subcategory groups, each with an optional value badge. When there are
 * created collections, a second titled card follows with one row per collection. Every row opens
 * its target through Router.toCollection for the current user. The list's scroll state is created
 * here and shared with ListLoad, which also receives the load-more callback.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.compose.ListLoad
import pdb.app.repo.collections.Collection
import pdb.app.wording.R as WordingR

/**
 * A null profileValue or subcategoryValue hides that row's badge but keeps the row. A null or
 * empty createdCollections drops the whole created section, title included. onRequestLoadMore is
 * not called here directly; it is only handed to ListLoad.
 */
@Composable
fun HobbiesContent(
    profileValue: String?,
    subcategoryValue: String?,
    createdCollections: List<Collection>? = null,
    onRequestLoadMore: () -> Unit,
) {
    // One remembered state object goes both to the LazyColumn and to ListLoad below, so ListLoad
    // reads the position of this exact list. It also keeps the scroll position across
    // recompositions. Creating a second state for either consumer would break that link.
    val state = rememberLazyListState()
    LazyColumn(
        modifier = Modifier
            .padding(horizontal = 12.dp),
        state = state
    ) {

        // Gap before the first card: these 12dp plus the card's own 8dp top padding give 20dp
        // above it.
        item {
            Spacer(modifier = Modifier.height(12.dp))
        }

        // default collections
        item {
            // The card's rounded background sits behind both rows and the divider, so together
            // they read as one block. Each cell paints the same colour and shape as well.
            Column(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .background(
                        color = colorResource(id = R.color.content_bg),
                        shape = RoundedCornerShape(8.dp)
                    )
            ) {
                // The profile row sends GroupType.PROFILE.text as source and an empty id. The
                // target is therefore told apart only by source, unlike the created rows below.
                SettingActionCell(
                    modifier = Modifier.background(
                        color = colorResource(id = R.color.content_bg),
                        shape = RoundedCornerShape(8.dp)
                    ),
                    label = stringResource(WordingR.string.common_Profile),
                    onAction = {
                        Router.toCollection(
                            userId = UserContext.currentUserId(),
                            source = GroupType.PROFILE.text,
                            id = ""
                        )
                    },
                    content = {
                        profileValue?.let { value ->
                            Text(
                                text = value,
                                modifier = Modifier.background(
                                    color = colorResource(id = R.color.bg_03),
                                    shape = RoundedCornerShape(4.dp)
                                ).padding(horizontal = 6.dp, vertical = 3.dp),
                                style = TextStyle(
                                    fontSize = 12.sp,
                                    lineHeight = 15.6.sp,
                                    fontWeight = FontWeight(400),
                                    color = colorResource(id = R.color.gray_03),
                                    letterSpacing = 0.48.sp,
                                )
                            )
                        }
                    }
                )

                // The divider is inset 12dp from the start and is 1dp high; the same styling is
                // repeated between created rows.
                Spacer(modifier = Modifier
                    .padding(start = 12.dp)
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(colorResource(id = R.color.divider_color)))

                // Same layout as the profile row; only the label, the GroupType.SUBCATEGORY.text
                // source and the subcategoryValue badge differ.
                SettingActionCell(
                    modifier = Modifier.background(
                        color = colorResource(id = R.color.content_bg),
                        shape = RoundedCornerShape(8.dp)
                    ),
                    label = stringResource(WordingR.string.common_profile_lists),
                    onAction = {
                        Router.toCollection(
                            userId = UserContext.currentUserId(),
                            source = GroupType.SUBCATEGORY.text,
                            id = ""
                        )
                    },
                    content = {
                        subcategoryValue?.let { value ->
                            Text(
                                text = value,
                                modifier = Modifier.background(
                                    color = colorResource(id = R.color.bg_03),
                                    shape = RoundedCornerShape(4.dp)
                                ).padding(horizontal = 6.dp, vertical = 3.dp),
                                style = TextStyle(
                                    fontSize = 12.sp,
                                    lineHeight = 15.6.sp,
                                    fontWeight = FontWeight(400),
                                    color = colorResource(id = R.color.gray_03),
                                    letterSpacing = 0.48.sp,
                                )
                            )
                        }
                    }
                )
            }
        }

        // created collections
        if (!(createdCollections.isNullOrEmpty())) {
            // The section title and all its rows form a single lazy item. The whole created list
            // is therefore composed at once rather than row by row as it scrolls.
            item {
                Text(
                    text = stringResource(WordingR.string.created_collections),
                    modifier = Modifier
                        .padding(
                            start = 12.dp,
                            top = 24.dp
                        ),
                    style = TextStyle(
                        fontSize = 12.sp,
                        lineHeight = 16.8.sp,
                        fontWeight = FontWeight(400),
                        color = colorResource(id = R.color.gray_04),
                        letterSpacing = 0.24.sp,
                    )
                )
                // Same rounded card as the default section, giving both groups a matching look.
                Column(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .background(
                            color = colorResource(id = R.color.content_bg),
                            shape = RoundedCornerShape(8.dp)
                        )
                ) {
                    // These rows do the reverse of the fixed ones: source is null and the
                    // collection's own id picks the target. Their content slot is empty, so no
                    // badge appears.
                    createdCollections.forEachIndexed { index, collection ->
                        SettingActionCell(
                            modifier = Modifier.background(
                                color = colorResource(id = R.color.content_bg),
                                shape = RoundedCornerShape(8.dp)
                            ),
                            label = collection.name(),
                            onAction = {
                                Router.toCollection(
                            userId = UserContext.currentUserId(),
                            source = null,
                            id = collection.id
                        )
                            },
                            content = { }
                        )
                        // Dividers go only between rows. For 3 collections, indices 0 and 1 get
                        // one and index 2 does not, so 2 dividers in all; a single collection gets
                        // none.
                        if (index < createdCollections.size-1) {
                            Spacer(
                                modifier = Modifier
                                    .padding(start = 12.dp)
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(colorResource(id = R.color.divider_color))
                            )
                        }
                    }
                }
            }
        }
    }
    // Called after the LazyColumn with the same state and the caller's callback; any load-more
    // request comes from there, not from the list itself.
    ListLoad(
        listState = state,
        onRequestLoadMore = onRequestLoadMore
    )
}
