package unnamed

import pdb.app.repo.irl.Story

/** A saved story the server found no clear face on (Story.clearFaceExpected); the story editor offers to replace its photo. */
data class FaceCheckResult(val story: Story)
