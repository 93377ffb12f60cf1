/*
 * Rejects a null post, then hands it to the companion-level setter of PostCommentDetailViewModel;
 * nothing else happens here.
 */
package pdb.app.profilebase.post;

import pdb.app.repo.community.CommunityPost;

import kotlin.jvm.internal.Intrinsics;

public abstract class PostFeedHelper {
    public static final void openFeed(CommunityPost communityPost) {
        Intrinsics.checkNotNullParameter(communityPost, "feed");
        PostCommentDetailViewModel.Companion.setCommunityPost(communityPost);
    }
}
