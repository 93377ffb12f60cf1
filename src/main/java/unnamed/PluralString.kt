package unnamed

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** [count] formatted with the singular string [one] when it is 1, else with the plural [other]. */
@Composable
fun pluralString(count: Int, @StringRes one: Int, @StringRes other: Int): String =
    stringResource(if (count == 1) one else other, count)
