package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R as WordingR

/**
 * The labels of the buttons on the subconscious "complete your profile" card.
 */
object SubconsciousButtonContents {

    private val addMbtiButton: @Composable RowScope.() -> Unit = { ButtonLabel(WordingR.string.subconscious_add_mbti, R.color.white) }
    private val addBioButton: @Composable RowScope.() -> Unit = { ButtonLabel(WordingR.string.subconscious_add_bio, R.color.white) }
    private val addEduButton: @Composable RowScope.() -> Unit = { ButtonLabel(WordingR.string.subconscious_add_edu, R.color.white) }
    private val laterButton: @Composable RowScope.() -> Unit = { ButtonLabel(WordingR.string.later, R.color.gray_02) }

    fun getAddMbtiButton(): @Composable RowScope.() -> Unit = addMbtiButton

    fun getAddBioButton(): @Composable RowScope.() -> Unit = addBioButton

    fun getAddEduButton(): @Composable RowScope.() -> Unit = addEduButton

    fun getLaterButton(): @Composable RowScope.() -> Unit = laterButton

    @Composable
    private fun ButtonLabel(textId: Int, colorId: Int) {
        Text(
            text = stringResource(textId),
            style = TextStyle(color = colorResource(colorId), fontSize = 16.sp, fontWeight = FontWeight.Medium),
        )
    }
}
