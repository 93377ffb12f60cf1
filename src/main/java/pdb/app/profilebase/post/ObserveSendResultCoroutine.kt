package pdb.app.profilebase.post

/** 监听发送结果协程，将发送状态交给 SendResultCollector 处理
 * Observe send result coroutine, passes the sending state to SendResultCollector
 */
class ObserveSendResultCoroutine(
    private val sharePostCommentViewModel: SharePostCommentViewModel,
    private val fragment: PostCommentDetailFragment
) {
    /**
     * Suspends while the state flow keeps emitting. Every state goes to one SendResultCollector
     * bound to this fragment.
     */
    suspend fun observe() {
        sharePostCommentViewModel.state.collect(SendResultCollector(fragment))
    }
}
