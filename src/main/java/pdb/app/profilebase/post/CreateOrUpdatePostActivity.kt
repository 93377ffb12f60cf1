/*
 * Hosts the post editor: it reads every post field from the launching intent and passes them to a
 * new CreatePostFragment that this activity shows. The work runs in onUserReady, which the base
 * user activity calls, not in onCreate.
 */
package pdb.app.profilebase.post

import android.os.Parcelable
import pdb.app.base.router.Mention
import pdb.app.repo.audios.Audio
import pdb.app.repo.post.PostImage

import android.net.Uri
import android.os.Bundle
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.common.BaseUserActivity
import unnamed.StatusBarStyleOwner
import unnamed.addFragment

class CreateOrUpdatePostActivity : BaseUserActivity(true), StatusBarStyleOwner {

    override val inverseDarkStatusBar: Boolean
        get() = super<StatusBarStyleOwner>.inverseDarkStatusBar

    /**
     * Each extra is read with a nullable getter, so a missing key reaches the fragment as null.
     * The one exception is canPostImages, which falls back to false.
     */
    override fun onUserReady(savedInstanceState: Bundle?) {
        val idCoverName = intent.getParcelableExtra<BasicCoverNameInfo>("id_cover_name")
        val postId = intent.getStringExtra("postId")
        val postTitle = intent.getStringExtra("title")
        val postContent = intent.getStringExtra("content")
        val hint = intent.getStringExtra("hint")
        val postImages = intent.getParcelableArrayListExtra<PostImage>("images")
        val postAudios = intent.getParcelableArrayListExtra<Audio>("audios")
        // Function entries are read as plain Parcelable, so the fragment gets them without a
        // concrete type.
        val functionInfos = intent.getParcelableArrayListExtra<Parcelable>("functions")
        val canPostImages = intent.getBooleanExtra("canPostImages", false)
        val mentionUsers = intent.getParcelableArrayListExtra<Mention>("mentions")
        val photoUri = intent.getParcelableExtra<Uri>("uri")
        val scene = intent.getStringExtra("scene")
        // newInstance takes its arguments by position, so this order must match its parameter
        // list. The sixth argument is always true from this activity.
        addFragment(
            CreatePostFragment.newInstance(
                idCoverName,
                postId,
                postTitle,
                postContent,
                hint,
                true,
                postImages,
                postAudios,
                canPostImages,
                photoUri,
                scene,
                functionInfos,
                mentionUsers
            )
        )
    }
}
