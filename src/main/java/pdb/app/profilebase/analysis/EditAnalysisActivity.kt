/*
 * Hosts a single add-or-edit analysis fragment. When the user is ready, it reads the profile id,
 * analysis id, content and function list from the intent extras and commits the fragment.
 */
package pdb.app.profilebase.analysis

import android.os.Bundle
import android.os.Parcelable
import pdb.app.common.BaseUserActivity
import unnamed.SwipeBackable
import unnamed.commitFragment

/**
 * "Edit Analysis" Activity
 */
class EditAnalysisActivity : BaseUserActivity(fragmentContainer = true), SwipeBackable {
    override fun onUserReady(savedInstanceState: Bundle?) {
        commitFragment(
            AnalysisAddOrEditFragment.newInstance(
                requireNotNull(intent.getStringExtra("profileId")),
                intent.getStringExtra("id"),
                intent.getStringExtra("content"),
                null,
                contentFunctions = intent.getParcelableArrayListExtra<Parcelable>("functions")
            ),
            tag = null
        )
    }
}
