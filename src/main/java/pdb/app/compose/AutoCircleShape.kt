package pdb.app.compose

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape

/** Fully rounded ends whatever the size: a circle for squares, a pill for wider shapes. */
fun AutoCircleShape(): Shape = RoundedCornerShape(percent = 50)
