/*
 * Draws one search shortcut as a row with an optional icon next to a column of title and
 * description, and opens the shortcut's link through the router. The row's modifier comes from the
 * caller, which sets its width and click handling.
 */
package pdb.app.search.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.repo.typology.SearchEntrance

/**
 * One search shortcut of the Discover page (two per row): icon, title and description, with the
 * count when the server sends one.
 */
@Composable
fun SearchEntranceItem(modifier: Modifier, entrance: SearchEntrance) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The icon shows only when both the icon and its picture URL are non-null; without it the
        // text column starts at the row's edge, since spacedBy adds no gap around a single child.
        entrance.icon?.picURL?.let {
            AsyncImage(model = it, contentDescription = null, modifier = Modifier.size(28.dp))
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // With a count the title reads, for example, "Movies (12)"; a null count leaves the
            // bare text. Either way the title is cut to one line.
            Text(
                entrance.count?.let { "${entrance.text} ($it)" } ?: entrance.text,
                color = colorResource(R.color.gray_01),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The description may wrap to a second line before it is cut with an ellipsis.
            Text(
                entrance.desc,
                color = colorResource(R.color.gray_03),
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Opens the entrance: its link goes through the router (app routes, web pages). */
fun SearchEntrance.action(context: Context) {
    // A null or empty link does nothing; only a non-empty link reaches Router.tryRoute.
    jumpLink?.takeIf { it.isNotEmpty() }?.let { Router.tryRoute(it) }
}
