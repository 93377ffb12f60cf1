/*
 * Describes one story image, with origin and preview variants, plus local upload state and
 * verification flags. A placeholder story is marked with type "empty".
 */
package pdb.app.repo.irl

import android.net.Uri
import androidx.annotation.Keep
import unnamed.LoadState
import unnamed.randomUuid

@Keep
data class Story(
    val id: String,
    val type: String,
    val origin: MultiSizeImage,
    val preview: MultiSizeImage,
    val labelMetadata: String?,
    val localState: LoadState? = null,
    val localUri: Uri? = null,
    val clearFaceExpected: Boolean? = false,
    val manualVerified: Boolean? = null,
    val autoVerified: Boolean? = null
) {

    fun isEmpty(): Boolean {
        return type == "empty"
    }

    /**
     * A null or SUCCESS state always gives false. Otherwise the story counts as temporary only
     * while labelMetadata is null or empty, e.g. a LoadState other than SUCCESS with "" gives
     * true.
     */
    fun isTemp(): Boolean {
        if (localState == LoadState.SUCCESS || localState == null) return false
        return labelMetadata.isNullOrEmpty()
    }

    companion object {

        const val FAKE_ID = "fake_irl_id"

        /**
         * Each placeholder gets a fresh random id, so placeholders never share an id.
         */
        fun createEmpty(): Story {
            val uuid = randomUuid()
            return Story(
                uuid, "empty",
                MultiSizeImage.createEmpty(),
                MultiSizeImage.createEmpty(),
                null
            )
        }

    }

}
