/*
 * Draws a row of round action buttons for chat, like, award and edit, each shown only when its
 * flag is true. IRLActions picks which buttons appear and wires each one to its callback.
 * ActionWrapper gives every button the same circular frame, border, translucent fill and 16 dp
 * inset, and runs the callback on click. Button contents are BoxScope lambdas, written inline or
 * built by actionIcon, so a spinner can be centred over the chat icon while chatState is LOADING.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R

@Composable
fun ActionWrapper(
  onClick: () -> Unit,
  content: @Composable  BoxScope.() -> Unit
) {
  // The 150 dp corner radius is more than half of 72 dp, so the shape draws as a full circle. The
  // two backgrounds stack, with a dark translucent fill first and a faint white wash over it.
  Box(
    modifier = Modifier
      .size(72.dp)
      .clickableNoRipple {
        onClick()
      }
      .border(0.75.dp,Color(0xF2FFFFFF), RoundedCornerShape(150.dp))
      .background(
        Color(0x66000000),
        RoundedCornerShape(150.dp)
      )
      .background(
        Color(0x1AFFFFFF),
        RoundedCornerShape(150.dp)
      )
      .padding(16.dp),
    contentAlignment = Alignment.TopStart
  ) {
    // Content gets the 40 dp square left after 16 dp of padding on each side of the 72 dp box. It
    // is anchored top-start unless a child aligns itself.
    content()
  }
}




/**
 * Buttons keep a fixed order of chat, like, award, edit, with 32 dp between them; hidden buttons
 * take no space.
 */
@Composable
fun IRLActions(
  showAward: Boolean,
  showChat: Boolean,
  showEdit: Boolean,
  showLike: Boolean,
  chatState: LoadState = LoadState.NONE,
  isReacted: Boolean = false,
  onRequestAwardClick: () -> Unit,
  onRequestChatClick: () -> Unit,
  onRequestEditClick: () -> Unit,
  onRequestLikeClick: () -> Unit,
) {
  Row(
    verticalAlignment = Alignment.Top,
    horizontalArrangement = Arrangement.spacedBy(32.dp)
  ) {
    if(showChat) {
      ActionWrapper(
        onClick = {
          onRequestChatClick()
        },
        content = {
            Image(
              painter= painterResource(R.drawable.ic_chat_entry),
              contentDescription = "chat",
              modifier = Modifier.fillMaxSize(),
              contentScale = ContentScale.FillWidth,
              colorFilter = ColorFilter.tint(
                color = Color.White
              )
            )
          if(chatState == LoadState.LOADING){
            // Drawn after the icon so the spinner sits on top of it, centred in the frame. Any
            // other chatState shows the icon alone.
            CpLoadingView(
              color = Color.White,
              modifier = Modifier.align(Alignment.Center)
            )
          }
        }
      )
    }
    if(showLike) {
      ActionWrapper(
        onClick = {
          onRequestLikeClick()
        },
        content = {
            Image(
              painter= painterResource(R.drawable.ic_vote_up_fill),
              contentDescription = "like",
              modifier = Modifier.fillMaxSize(),
              contentScale = ContentScale.FillWidth,
              colorFilter = ColorFilter.tint(
                color = when(isReacted) {
                  // The like icon is tinted golden once isReacted is true and white otherwise.
                  true -> colorResource(R.color.golden)
                  false -> Color.White
                }
              )
            )
        }
      )
    }
    // Award and edit use lambdas from actionIcon rather than inline content, giving the same
    // full-size, white-tinted image.
    if(showAward) {
      ActionWrapper(
        onClick = {
          onRequestAwardClick()
        },
        content = awardIcon()
      )
    }
    if(showEdit) {
      ActionWrapper(
        onClick = {
          onRequestEditClick()
        },
        content = editIcon()
      )
    }
  }
}

/**
 * Returns a composable lambda instead of drawing directly, so callers can pass it as ActionWrapper
 * content; icon is a drawable resource id.
 */
private fun actionIcon(icon: Int, description: String): @Composable BoxScope.() -> Unit = {
  Image(
    painter = painterResource(icon),
    contentDescription = description,
    modifier = Modifier.fillMaxSize(),
    contentScale = ContentScale.FillWidth,
    colorFilter = ColorFilter.tint(color = Color.White)
  )
}

private fun awardIcon() = actionIcon(R.drawable.ic_award_filled, "award")

private fun editIcon() = actionIcon(R.drawable.ic_edit, "edit")
