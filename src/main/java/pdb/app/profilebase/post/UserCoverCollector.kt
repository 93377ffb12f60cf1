/*
 * Loads the emitted user's cover image into the source view's ivCover, using a request built from
 * the fragment's scope. Each emission must be a UserInfo, or the cast fails.
 */
package pdb.app.profilebase.post

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding
import pdb.app.repo.user.UserInfo

/** 用户封面收集器
 * 作为FlowCollector<Any?>处理UserInfo，加载到源帖视图的封面
 */
class UserCoverCollector(
    private val fragment: PostCommentDetailFragment,
    private val binding: ViewPsotCommentSourceContentBinding
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val userInfo = value as UserInfo
        val scope = fragment.scope
        val glideRequest = scope.load(userInfo.coverUrl())
        glideRequest.into(binding.ivCover)
    }
}
