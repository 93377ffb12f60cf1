package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pdb.app.personality.api.Planet

/**
 * A row of personality "planets" (up to [perRow]) in equal columns; empty columns keep the rest of
 * the row aligned with the rows above.
 */
@Composable
fun plantsRow(planets: List<Planet>, perRow: Int = 4, onClick: (Planet) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        planets.take(perRow).forEach { planet ->
            PlanetView(modifier = Modifier.weight(1f), planet = planet, onClick = onClick)
        }
        repeat(perRow - planets.size.coerceAtMost(perRow)) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
