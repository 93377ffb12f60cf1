package unnamed

import pdb.app.repo.irl.Story

/** The picture that stands for the story: its preview. */
fun Story.coverUrl(): String = preview.picURL
