/*
 * Wraps the list of LabelMeta entries; @Keep stops code shrinking from removing or renaming it.
 */
package pdb.app.user.irl.editor.stickers

import androidx.annotation.Keep

@Keep
data class LabelMetaData(
    val labels: List<LabelMeta>
)
