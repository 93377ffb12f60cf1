/*
 * A one-shot task that saves an item to, or removes it from, a user's collection. It sends one of
 * three service calls: a named collection, the profile list or the subcategory list. execute
 * stores the collected flags from the response. onSuccess then posts them in a CollectionSaved
 * event and shows a confirmation toast naming the collection. Failures go to onError, which
 * reports them.
 */
package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.repo.collections.CollectedStatusData
import pdb.app.repo.collections.CollectionItemBody
import pdb.app.repo.collections.ProfileID
import pdb.app.repo.collections.SubCatID
import pdb.app.wording.R

/**
 * The default id joins user, source and source id, e.g. "u1-profile-42", so repeat taps on the
 * same item give the same id.
 */
data class CollectionSaveTask(
    private val userId: String,
    private val source: String,
    private val sourceID: String,
    private val collectionId: String?,
    private val itemId: String?,
    private val collectionName: String,
    private val isSaved: Boolean,
    override val id: String = "$userId-$source-$sourceID",
    override val retryIfError: Boolean = false,
    override val oneshot: Boolean = true,
) : ReadTask {
    /**
     * Stay false until execute reads a response; onSuccess posts them.
     */
    var collectedByDefault = false
    var collectedByCreated = false

    /**
     * showDialog is not read here.
     */
    override suspend fun execute(showDialog: Boolean) {
        val result = if (isSaved) {
            // A non-empty collectionId that is neither the profile nor the subcategory page text
            // selects the named collection. Otherwise the source picks the target, e.g. a null
            // collectionId with source equal to the profile text calls saveProfile.
            if (!collectionId.isNullOrEmpty() && collectionId != UserSettingPage.PROFILE.text && collectionId != UserSettingPage.SUBCATEGORY.text) {
                ServiceFactory.retrofit().create(CollectionService::class.java)
                    .saveItem(collectionId, CollectionItemBody(sourceID, source))
            } else if (source == UserSettingPage.PROFILE.text) {
                ServiceFactory.retrofit().create(CollectionService::class.java)
                    .saveProfile(userId, ProfileID(sourceID))
            } else if (source == UserSettingPage.SUBCATEGORY.text) {
                ServiceFactory.retrofit().create(CollectionService::class.java)
                    .saveSubCategory(userId, SubCatID(sourceID))
            } else {
                throw RuntimeException("unsupported Saved source $source[$sourceID]")
            }
        } else {
            // Same dispatch as saving. Removal from a named collection needs itemId and throws
            // IllegalArgumentException if it is null.
            if (!collectionId.isNullOrEmpty() && collectionId != UserSettingPage.PROFILE.text && collectionId != UserSettingPage.SUBCATEGORY.text) {
                ServiceFactory.retrofit().create(CollectionService::class.java)
                    .removeItem(collectionId, requireNotNull(itemId))
            } else if (source == UserSettingPage.PROFILE.text) {
                ServiceFactory.retrofit().create(CollectionService::class.java)
                    .removeProfile(userId, sourceID)
            } else if (source == UserSettingPage.SUBCATEGORY.text) {
                ServiceFactory.retrofit().create(CollectionService::class.java)
                    .removeSubCategory(userId, sourceID)
            } else {
                throw RuntimeException("unsupported unSaved source $source[$sourceID]")
            }
        }
        // When handleError returns true, the error is shown, and execution still goes on to read
        // the response data below.
        if (result.error.handleError()) result.error.showError()

        (result.data as CollectedStatusData).collectedStatus.run {
            this@CollectionSaveTask.collectedByCreated = this.collectedByCreated
            this@CollectionSaveTask.collectedByDefault = this.collectedByDefault
        }
    }

    override fun onError(throwable: Throwable) {
        throwable.reportError()
    }

    /**
     * Posts the source, ids, direction and the flags set by execute, then picks the saved or
     * removed wording for the toast.
     */
    override fun onSuccess() {
        CollectionSaved(
            source,
            sourceID,
            collectionId,
            isSaved,
            collectedByDefault,
            collectedByCreated
        ).run(EventBus::post)
        if (isSaved) {
            AppToast.showSuccessMessage(appContext().getString(R.string.saved_to_x, collectionName))
        } else {
            AppToast.showSuccessMessage(appContext().getString(R.string.removed_from_x, collectionName))
        }
    }
}
