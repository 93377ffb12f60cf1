package pdb.app.user.irl

import pdb.app.network.bean.SelectedLanguages
import pdb.app.repo.irl.IRLFilterRelation
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.User
import pdb.app.repo.user.UserInfo
import unnamed.AboutCard
import unnamed.ChemistryCard
import unnamed.HobbiesCard
import unnamed.InfoCard
import unnamed.IrlUserInfoState
import unnamed.MomentsCard
import unnamed.SongCard

/**
 * [User.createMoreInfoState] for a profile page: [previewMode] shows the region only when the user
 * shows it, [relation] is the viewer's relation to show, and [languages] (when given) replace the
 * user's own.
 */
fun createMoreInfoState(
    user: User, track: IRLTrack?, myCoverUrl: String?, myMbti: String?, previewMode: Boolean,
    relation: IRLFilterRelation?, languages: SelectedLanguages?,
): IrlUserInfoState {
    val base = user.createMoreInfoState(track, myCoverUrl, myMbti)
    return IrlUserInfoState(
        base.infoCard.copy(filterRelation = relation, selectedLanguages = languages ?: base.infoCard.selectedLanguages),
        base.aboutCard, base.momentsCard, base.hobbiesCard, base.chemistryCard, base.songCard,
        base.myCover, base.myMBTI, base.uid, previewMode, base.showReport, base.username,
    )
}

/** The about-me state from a profile's user data ([UserInfo]), as [User.createMoreInfoState] makes it. */
fun createMoreInfoStateFromUserInfo(user: UserInfo, track: IRLTrack?, myCoverUrl: String?, myMbti: String?, previewMode: Boolean): IrlUserInfoState =
    IrlUserInfoState(
        InfoCard(
            word = user.userWorks?.display ?: user.userWorks?.job,
            institution = user.userInstitution?.display,
            region = user.region?.display ?: user.region?.wording,
            regionShown = user.region?.shown ?: true,
            selectedLanguages = user.selectedLanguages,
        ),
        AboutCard(user.bio),
        MomentsCard(user.latestMoments?.filterNot { it.isRemoved }),
        HobbiesCard(user.interests?.map { it.tag }),
        ChemistryCard(user.compatibilityRelation, user.chemistryMBTIIntro, user.fourLetter()),
        SongCard(track),
        myCoverUrl,
        myMbti,
        user.id,
        previewMode,
        false,
        user.username,
    )
