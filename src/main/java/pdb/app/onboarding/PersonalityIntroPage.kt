/*
 * Shows the onboarding personality intro for one PersonalityIntroData value and picks its body by
 * data.step. Step 1 shows PersonalityIntroPagerTwo, and any other step shows
 * PersonalityIntroPagerOne. Both bodies sit in one outer column that owns the scroll state.
 */
package pdb.app.onboarding

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pdb.app.onboarding.api.PersonalityIntroData

// Scrollable intro page that crossfades between the content of each intro step.
@Composable
fun PersonalityIntroPage(data: PersonalityIntroData) {
    // Padding comes before verticalScroll, so the 24dp side inset stays fixed while the content
    // scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only a change of step starts a fade. During the fade, both bodies read the current data
        // from the outer scope, not a copy taken per step.
        Crossfade(targetState = data.step, label = "intro") { step ->
            if (step == 1) {
                PersonalityIntroPagerTwo(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                    data = data
                )
            } else {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Any step other than 1 lands here, for example 0, 2 or a negative value.
                    PersonalityIntroPagerOne(data)
                }
            }
        }
    }
}
