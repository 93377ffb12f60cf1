/*
 * Builds a log message that reports the mask editor size currently stored in ScreenMetrics.
 */
package pdb.app.user.irl.editor

import unnamed.ScreenMetrics

internal object CompleteEditSizeLogger : () -> String {
    override fun invoke(): String {
        return "storyMaskEditor completeEdit size = ${ScreenMetrics.getMaskEditorSize()}"
    }
}
