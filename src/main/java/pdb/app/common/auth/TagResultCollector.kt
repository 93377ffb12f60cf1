package pdb.app.common.auth

import unnamed.popBackStackSafely
import kotlinx.coroutines.flow.FlowCollector
import unnamed.FragmentUtils
import unnamed.TagResult

class TagResultCollector(
    private val requestTag: String,
    private val fragment: EmailCodeVerifyFragment,
) : FlowCollector<TagResult> {

    /**
     * Results for other tags are ignored. A matching tag pops this screen.
     */
    override suspend fun emit(value: TagResult) {
        if (value.tag == requestTag) {
            fragment.popBackStackSafely()
        }
    }

}
