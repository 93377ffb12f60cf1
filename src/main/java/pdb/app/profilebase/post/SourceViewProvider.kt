/*
 * Zero-argument callback that returns the root view of the source content binding each time it is
 * called.
 */
package pdb.app.profilebase.post

import android.view.View
import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding

/**
 * 源视图提供器，返回源内容绑定的根视图
 */
class SourceViewProvider(
    private val sourceBinding: ViewPsotCommentSourceContentBinding
) : () -> View {
    override fun invoke(): View {
        return sourceBinding.root
    }
}
