/*
 * Shows a balance section inside a lazy list. It has a heading, then a row with the coin image, an
 * animated coin count, a sync icon that spins on tap and a transactions link, then intro text with
 * highlighted, tappable words. The incoming coinCount is copied into an int state on every
 * recomposition, so AnimatedContent sees each change and plays CoinCountTransform. Taps on the
 * sync row and on the transactions label go only to the caller's callbacks. A tap on a highlighted
 * intro word opens a page through Router.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.wording.R.string
import pdb.app.base.router.Router

/**
 * Reads the state's int value. Reading it during composition subscribes the caller to later
 * writes.
 */
fun readCount(state: MutableIntState): Int {
  return state.intValue
}

/**
 * Overwrites the state's int value, which triggers recomposition of any reader when the value
 * differs.
 */
fun writeCount(state: MutableIntState, value: Int) {
  state.intValue = value
}

@Composable
fun LazyItemScope.CoinBalanceItem(
  state: CoinsEngageState,
  toTransactionClick: () -> Unit,
  onSyncCoinRequest: () -> Unit
) {
  Text(
    text = stringResource(id = string.balance),
    fontSize = 20.sp,
    fontWeight = FontWeight.SemiBold,
    color = colorResource(id = R.color.gray_01),
    modifier = Modifier.padding(all = 16.dp)
  )

  // The state is remembered once, so it keeps its identity across recompositions. The next line
  // keeps its value in step with the latest coinCount.
  val countState = remember { mutableIntStateOf(state.coinCount) }
  writeCount(countState, state.coinCount)

  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(horizontal = 16.dp, vertical = 12.dp)
  ) {
    AsyncImage(
      model = state.coinIcon,
      contentDescription = "coin",
      modifier = Modifier
        .align(Alignment.CenterVertically)
        .requiredSize(48.dp)
    )

    // Rotation angle of the sync icon in degrees, starting at 0 and growing by 360 on each tap.
    val refreshRotate = remember { Animatable(0f) }
    val coroutineScope = rememberCoroutineScope()
    Row(
      modifier = Modifier
        .align(Alignment.CenterVertically)
        .clickable {
          // The sync request is sent right away. The spin below runs on its own and does not wait
          // for the request.
          onSyncCoinRequest()
          coroutineScope.launch {
            // The target is relative to the last target, so every tap adds a full turn (0 to
            // 360, then 720) instead of resetting.
            refreshRotate.animateTo(
              refreshRotate.targetValue + 360f,
              animationSpec = tween(450),
              block = {}
            )
          }
        }
        .weight(1f)
    ) {
      // When the count changes, for example from 5 to 8, the old and new numbers animate with
      // CoinCountTransform, keyed by the int value itself.
      AnimatedContent(
        targetState = readCount(countState),
        transitionSpec = CoinCountTransform,
        label = "",
        content = {
          Text(
            text = it.toString(),
            fontSize = 32.sp,
            fontWeight = FontWeight.ExtraBold,
            color = colorResource(id = R.color.premium_main)
          )
        },
      )
      // The icon's rotation reads refreshRotate.value, so it redraws on every animation frame.
      Icon(
        imageVector = ImageVector.vectorResource(id = R.drawable.ic_sync),
        contentDescription = "sync coin",
        modifier = Modifier
          .align(Alignment.CenterVertically)
          .then(Modifier.padding(horizontal = 4.dp))
          .rotate(refreshRotate.value)
          .then(Modifier.requiredSize(24.dp)),
        tint = colorResource(id = R.color.gray_04)
      )
    }

    // Only this label is clickable for transactions. The arrow icon after it has no click handler.
    Text(
      text = stringResource(id = string.transactions),
      fontSize = 14.sp,
      fontWeight = FontWeight.SemiBold,
      color = colorResource(id = R.color.gray_04),
      textAlign = TextAlign.Center,
      modifier = Modifier
        .clickable { toTransactionClick() }
        .align(Alignment.CenterVertically)
        .padding(vertical = 12.dp)
    )
    Icon(
      imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_16),
      contentDescription = "sync coin",
      modifier = Modifier
        .align(Alignment.CenterVertically)
        .then(Modifier.requiredSize(24.dp)),
      tint = colorResource(id = R.color.gray_04)
    )
  }

  // The template marks highlight words with braces, for example "Earn {coins} now".
  val introduceTextTemplate = stringResource(id = string.coin_intriduce)
  // Words wrapped in braces are highlighted and carry a clickable annotation.
  val coinIntroduce = remember {
    // Built once per composition lifetime. A later change of the template string is not picked up
    // because remember has no key.
    buildAnnotatedString {
      Regex(pattern = "\\{([^{}]+)\\}").findAll(input = introduceTextTemplate).also { matches ->
        append(text = introduceTextTemplate.replace(regex = "[{}]".toRegex(), replacement = " "))
        matches.forEach {
          // In the example, "{coins}" spans 5..11. The style covers 6 until 11 (exclusive), which
          // is exactly "coins" without the padding spaces.
          addStyle(
            style = SpanStyle(
              color = Color(AppContextProvider.context.getColorCompat(R.color.premium_main)),
              fontWeight = FontWeight.SemiBold
            ),
            start = it.range.first + 1,
            end = it.range.last
          )
          // The annotation covers the same range as the style. Its tag and value are the full
          // match, braces included.
          addStringAnnotation(
            tag = it.value,
            annotation = it.value,
            start = it.range.first + 1,
            end = it.range.last
          )
        }
      }
    }
  }
  ClickableText(
    text = coinIntroduce,
    style = TextStyle(
      color = colorResource(id = R.color.gray_04),
      fontSize = 12.sp,
      fontWeight = FontWeight(400),
      lineHeight = 16.8.sp,
      letterSpacing = 0.24.sp
    ),
    modifier = Modifier.padding(start = 16.dp, top = 4.dp, end = 16.dp),
    onClick = { offset ->
      coinIntroduce.getStringAnnotations(start = offset, end = offset).firstOrNull()?.let {
        // Any annotated word under the tap opens the same fixed page. Taps outside the highlighted
        // words do nothing.
        Router.tryRoute("https://wiki.app.example/books/dictionary-faq/page/award")
      }
    }
  )
}
