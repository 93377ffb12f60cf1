package unnamed

import pdb.app.repo.irl.Story

/** A story was created or edited. */
data class StoryUpsertEvent(val story: Story) : BusEvent
