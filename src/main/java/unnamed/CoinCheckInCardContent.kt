/*
 * Draws the inside of one check-in card, placed in a column: a top row with the coin icon and the
 * coin amount, then a lower area chosen by the cell's status string. The "ready" and "coming"
 * cases fix a target wall-clock time once with remember. They keep the remaining whole seconds in
 * a Long state and start a LaunchedEffect keyed on status that hands both to a countdown helper.
 * The helper updates that state, and the countdown text recomposes from it.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.repo.coin.CoinCheckIn
import pdb.app.wording.R as Wording

@Composable
internal fun ColumnScope.CoinCheckInCardContent(
    cell: CoinCheckIn,
    dayIndex: Int,
    engageState: CoinsEngageState,
) {
    Row(
        modifier = Modifier.align(Alignment.CenterHorizontally).padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The icon is held at exactly 20dp square whatever size the loaded image has.
        AsyncImage(
            model = engageState.coinIconUrl(),
            contentDescription = "coin type",
            modifier = Modifier.requiredSize(20.dp, 20.dp),
        )
        Text(
            modifier = Modifier.padding(start = 2.dp, end = 2.dp),
            text = cell.coins.formatCount(),
            color = colorResource(R.color.orange_04),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    // Status strings are compared exactly, so any value other than the three listed, including
    // different casing, falls to the day label in the else branch.
    when (cell.status) {
        "collected" -> {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_chekced),
                contentDescription = "Checked",
                tint = colorResource(R.color.pbdgreen_04),
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp, bottom = 8.dp).requiredSize(16.dp, 16.dp),
            )
        }

        "ready" -> {
            Text(
                text = stringResource(Wording.string.coin_collect_ready),
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                color = colorResource(R.color.pbdgreen_04),
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            // The expiry countdown appears only for a positive nextStageSecond; otherwise the else
            // branch keeps an empty text line with the same style and bottom padding.
            if (cell.nextStageSecond > 0) {
                // remember has no keys, so the target is fixed at first composition:
                // nextStageSecond = 90 gives now + 90000 ms, and later changes to nextStageSecond
                // are ignored while this branch stays composed.
                val expiredTime = remember { System.currentTimeMillis() + cell.nextStageSecond * 1000L }
                // Integer division truncates, so the starting value is the whole seconds left, 90
                // in the example above.
                val expireCountDownSecond = remember { mutableLongStateOf((expiredTime - System.currentTimeMillis()) / 1000L) }
                // While this branch is shown the status key is always "ready", so the effect
                // starts once and is cancelled when the branch leaves composition.
                LaunchedEffect(cell.status) {
                    expiryCountDownLoop(expiredTime, expireCountDownSecond)
                }
                Text(
                    stringResource(Wording.string.x_left, DateFormatter.formatSeconds(expireCountDownSecond.longValue)),
                    fontSize = 8.sp,
                    fontWeight = FontWeight.Normal,
                    color = colorResource(R.color.gray_02),
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 8.dp),
                )
            } else {
                Text(
                    "",
                    fontSize = 8.sp,
                    fontWeight = FontWeight.Normal,
                    color = colorResource(R.color.gray_02),
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 8.dp),
                )
            }
        }

        "coming" -> {
            // Unlike "ready", nextStageSecond is not checked here, so zero or a negative value
            // puts the target at or before now and the count starts at zero or below.
            val nextAvaliableTime = remember { System.currentTimeMillis() + cell.nextStageSecond * 1000L }
            val countdownSecond = remember { mutableLongStateOf((nextAvaliableTime - System.currentTimeMillis()) / 1000L) }
            LaunchedEffect(cell.status) {
                // This branch uses expiryCountDownTicker, while "ready" uses expiryCountDownLoop,
                // with the same target time and state pair.
                expiryCountDownTicker(nextAvaliableTime, countdownSecond)
            }
            Text(
                DateFormatter.formatSeconds(countdownSecond.longValue),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                color = colorResource(R.color.gray_02),
                modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            Text(
                text = stringResource(Wording.string.coin_check_in_avaliable_soon),
                fontSize = 8.sp,
                fontWeight = FontWeight.SemiBold,
                color = colorResource(R.color.gray_02),
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 8.dp)
            )
        }

        else -> {
            // The label is one-based: dayIndex 0 is shown as day 1.
            Text(
                text = stringResource(Wording.string.day_n, dayIndex + 1),
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                color = colorResource(R.color.gray_02),
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp, bottom = 8.dp),
            )
        }
    }
}
