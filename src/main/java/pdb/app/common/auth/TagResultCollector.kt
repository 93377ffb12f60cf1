/*
 * Closes the verify fragment when a VerifyResult carries the same tag as its request, and ignores
 * results for any other tag.
 */
package pdb.app.common.auth

import unnamed.popBackStackSafely
import kotlinx.coroutines.flow.FlowCollector
import unnamed.FragmentUtils
import unnamed.VerifyResult

class TagResultCollector(
    private val requestTag: String,
    private val fragment: EmailCodeVerifyFragment,
) : FlowCollector<VerifyResult> {

    override suspend fun emit(value: VerifyResult) {
        if (value.tag == requestTag) {
            // The fragment pops itself and leaves through popBackStackSafely.
            fragment.popBackStackSafely()
        }
    }

}
