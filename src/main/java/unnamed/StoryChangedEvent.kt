package unnamed

import pdb.app.repo.irl.Story

/** Posted when the story editor has saved [story] (created or edited). */
data class StoryChangedEvent(val story: Story) : BusEvent
