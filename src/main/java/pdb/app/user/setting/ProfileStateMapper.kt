package pdb.app.user.setting

import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.UserInfo
import unnamed.ReplyInfo

class ProfileStateMapper {
    /**
     * Bundles the three nullable inputs, unchanged, into one ReplyInfo.
     */
    suspend operator fun invoke(
        isFamiliar: Boolean?,
        irlTrack: IRLTrack?,
        info: UserInfo?,
    ): ReplyInfo {
        return ReplyInfo(isFamiliar, irlTrack, info)
    }
}
