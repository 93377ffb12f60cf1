/*
 * A full-screen dialog built in Compose that asks the user to download another app from the store.
 * A scrollable upper area holds the logo, title and body text. A bottom block, padded above the
 * navigation bar, holds a store button and a hint line. The dialog is made non-cancelable once its
 * view exists, so the back key and outside taps do not dismiss it.
 */
package pdb.app.fundation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.base.ui.FullScreenDialogFragment
import unnamed.openStoreLink
import pdb.app.wording.R as WordingR

class RedirectToLiteDialog: FullScreenDialogFragment() {

    /**
     * The ComposeView is created from the fragment's context and returned directly. Its UI is
     * described by the setContent lambda below.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        setContent {
            // The outer column stacks two parts. The first takes the leftover height through
            // weight, and the second is the button block sized to its content.
            Column(
                Modifier.background(colorResource(R.color.content_bg).copy(.9f)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Padding comes before verticalScroll, so the 32 dp inset stays fixed and only the
                // content inside it scrolls. weight(1f) gives this column all the height the
                // bottom block does not use.
                Column(
                    Modifier
                        .weight(1f)
                        .padding(32.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(Modifier.weight(1f))
                    // Clipping comes before size, so the 12 dp rounded corners are cut from the
                    // final 60 dp square. align overrides the column's Start alignment for the
                    // logo only.
                    Image(
                        painterResource(R.drawable.img_pdb_classic_logo),
                        "pdb classic",
                        Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .size(60.dp)
                            .align(Alignment.CenterHorizontally)
                    )
                    // Both text blocks fill the width and use TextAlign.Center, so they read as
                    // centered even though the column aligns its children to the start.
                    Text(
                        stringResource(WordingR.string.redirect_donwload_title),
                        Modifier
                            .padding(top = 32.dp)
                            .fillMaxWidth(),
                        style = TextStyle(
                            color = colorResource(R.color.gray_01),
                            fontSize = 28.sp,
                            fontWeight = FontWeight(600),
                            textAlign = TextAlign.Center,
                            lineHeight = 36.4.sp
                        )
                    )
                    Text(
                        stringResource(WordingR.string.redirect_download_content),
                        Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth(),
                        style = TextStyle(
                            color = colorResource(R.color.gray_02),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.48.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 22.4.sp
                        )
                    )
                    Spacer(Modifier.weight(1f))
                }
                // navigationBarsPadding keeps the button and hint above the system navigation bar.
                // spacedBy puts 16 dp between each child.
                Column(
                    Modifier.navigationBarsPadding(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The button has no width modifier, so it wraps its label and sits at the
                    // start edge. The 24 dp horizontal padding is space outside it, and the 50 dp
                    // minimum height applies to the padded box. openStoreLink gets the target
                    // package id and the Play Store web URL for that same id. 0xFF007AFF is an
                    // opaque color with full alpha in the top byte.
                    Button(
                        onClick = {
                            openStoreLink(
                                context,
                                "mbti.test.mental.health.personality",
                                "https://play.google.com/store/apps/details?id=mbti.test.mental.health.personality"
                            )
                        },
                        Modifier
                            .defaultMinSize(minHeight = 50.dp)
                            .padding(horizontal = 24.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF007AFF)
                        ),
                        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 14.dp)
                    ) {
                        Text(
                            stringResource(WordingR.string.redirect_download_now_button),
                            modifier = Modifier.padding(horizontal = 4.dp),
                            style = TextStyle(
                                color = colorResource(R.color.white),
                                fontSize = 15.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.3.sp,
                                textAlign = TextAlign.Center,
                            )
                        )
                    }
                    // The hint runs the full width between 24 dp side paddings and is centered.
                    // The 32 dp spacer after it leaves a gap above the navigation bar padding.
                    Text(
                        stringResource(WordingR.string.redirect_donwlond_hint),
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                        style = TextStyle(
                            color = colorResource(R.color.gray_04),
                            fontSize = 12.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.24.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 16.8.sp
                        )
                    )
                    Spacer(Modifier.height(32.dp))
                }
            }
        }
    }

    /**
     * DialogFragment reads isCancelable when deciding whether back presses and outside touches
     * close the dialog. Setting it false here leaves the dialog open until code dismisses it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
    }

}
