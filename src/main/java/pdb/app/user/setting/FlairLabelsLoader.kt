package pdb.app.user.setting

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import pdb.app.base.wigets.FlowLabelsView
import unnamed.IrlFeedViewModel

/**
 * Keeps the settings page's profile part (name, images, bio, flairs, languages, voice, badges) in
 * step with my user info, my stories' music and whether Connect is on.
 */
internal suspend fun FlairLabelsLoader(fragment: UserProfileSettingFragment, flairsLabels: FlowLabelsView) {
    val userContext = fragment.userContext
    val mapper = ProfileStateMapper()
    val binder = ProfileViewBinder(fragment, flairsLabels)
    combine(
        IrlEnableFlow(userContext.userConfigState),
        userContext.getAttachmentOrCreate(IrlFeedViewModel::class.java).track,
        userContext.ensureUserInfoState(),
    ) { isFamiliar, track, info -> mapper(isFamiliar, track, info) }
        .collect { binder(it) }
}
